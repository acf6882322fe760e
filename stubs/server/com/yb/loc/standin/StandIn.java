/*
 * StandIn: a local HTTPS stand-in for the three servers the app names and that can't be reached
 * here: https://service.example (the app's own backend), aip.baidubce.com (Baidu AI) and
 * wapbaike.baidu.com (encyclopedia search). It listens on 127.0.0.1:443; a JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and a trust store holding its certificate (make-keys.sh).
 * Every answer is computed from the request: text is read with the tesseract CLI, codes with
 * ZXing. Translation can't be had here, so /ocr/transocr/ answers the recognised text,
 * untranslated. State is kept in memory, one per JVM (no android.* and no org.json here).
 * This file: start/stop, routing by host, request parsing, JSON writing, test-only calls.
 */
package com.yb.loc.standin;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;

public final class StandIn {
    static final String BASE = "https://service.example";
    private static HttpsServer server;
    private static ExecutorService pool;
    static PrivateKey key;

    private StandIn() {}

    /** Starts the stand-in unless something already listens on its port; true when this call started it. */
    public static synchronized boolean ensureRunning() {
        if (server != null) return false;
        int port = Integer.getInteger("standin.port", 443);
        String store = System.getProperty("standin.keystore", "target/standin/server.p12");
        char[] pw = System.getProperty("standin.password", "changeit").toCharArray();
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 50);
        } catch (BindException taken) {
            return false;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in not started: " + e, e);
        }
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            key = (PrivateKey) ks.getKey(ks.aliases().nextElement(), pw);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
        } catch (IOException | GeneralSecurityException e) {
            s.stop(0);
            throw new IllegalStateException("stand-in not started, keystore " + store + ": " + e, e);
        }
        s.createContext("/", StandIn::handle);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.start();
        server = s;
        return true;
    }

    /** Stops the stand-in if this JVM started it; the stored data stay. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Test only: the user becomes a paying one (vip 1 for a year). False for an unknown uid. */
    public static boolean markPaid(String uid) { return Backend.markPaid(uid); }

    /** Test only: the stand-in now holds versionCode of pkg, a small .apk it serves. */
    public static void release(String pkg, int versionCode, String desc) { Backend.release(pkg, versionCode, desc); }

    /** Test only: copies of what was stored for uid; kind is "records" or "orders". */
    public static List<Map<String, Object>> stored(String kind, String uid) { return Backend.stored(kind, uid); }

    public static void main(String[] args) throws InterruptedException {
        boolean started = ensureRunning();
        System.out.println(started ? "stand-in listening on 127.0.0.1:" + Integer.getInteger("standin.port", 443)
                : "a server already listens on the stand-in port; nothing started");
        if (started) Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) {
        Res res;
        try {
            Req q = new Req(ex);
            if (q.host.startsWith("aip.")) res = Baidu.ai(q);
            else if (q.host.startsWith("wapbaike.")) res = Baidu.baike(q);
            else res = Backend.handle(q);
        } catch (Exception e) {
            res = Res.json(500, obj("r", 1, "msg", String.valueOf(e)));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(res.body); }
        } catch (IOException ignored) {
            ex.close();
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String js(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(js(String.valueOf(e.getKey()))).append(':').append(js(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) b.append(b.length() == 0 ? "[" : ",").append(js(o));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int toInt(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
    }

    /** One request: host without port, path, the parameters of query, form and multipart body, headers. */
    static final class Req {
        final String host, path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        final Headers headers;

        Req(HttpExchange ex) throws IOException {
            headers = ex.getRequestHeaders();
            String h = headers.getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = headers.getFirst("Content-Type") == null ? "" : headers.getFirst("Content-Type");
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/") && bm.find()) multipart(body, ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
        }

        /** The parameter, else the header of that name, else "". */
        String p(String name) {
            String v = params.containsKey(name) ? params.get(name) : headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                try {
                    params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException ignored) {
                    params.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
                }
            }
        }

        private void multipart(byte[] body, byte[] boundary) {
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                if (next < 0 || start >= body.length) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                    Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
                    Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                    Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                    if (n.find()) {
                        if (f.find()) files.put(n.group(1), new Part(f.group(1), t.find() ? t.group(1).trim() : "application/octet-stream", data));
                        else params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                    }
                }
                at = next;
            }
        }
    }

    static final class Part {
        final String filename, type;
        final byte[] data;
        Part(String filename, String type, byte[] data) { this.filename = filename; this.type = type; this.data = data; }
    }

    /** One answer: status, content type, bytes. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        Res(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        static Res json(Object o) { return json(200, o); }
        static Res json(int status, Object o) { return new Res(status, "application/json;charset=utf-8", js(o).getBytes(StandardCharsets.UTF_8)); }
        static Res html(int status, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
            return new Res(status, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
