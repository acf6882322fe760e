#!/bin/sh
# Makes the stand-in's TLS key: <dir>/server.p12 (key + self-signed certificate for the three
# stand-in host names and 127.0.0.1) and <dir>/truststore.p12 (that certificate), password
# changeit. Does nothing when both files are there. Usage: make-keys.sh <dir>
set -e
dir=${1:?usage: make-keys.sh <dir>}
[ -f "$dir/server.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/standin.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=service.example, O=StandIn" \
  -ext "SAN=dns:service.example,dns:aip.baidubce.com,dns:wapbaike.baidu.com,ip:127.0.0.1" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -rfc -file "$dir/standin.crt" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit
keytool -importcert -noprompt -alias standin -file "$dir/standin.crt" \
  -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass changeit
rm -f "$dir/standin.crt"
