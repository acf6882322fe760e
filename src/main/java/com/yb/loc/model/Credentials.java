/*
 * Mutable holder for host, token and secret strings, each null until its setter runs; token and
 * secret can be read back, while host can only be written.
 */
package com.yb.loc.model;

public class Credentials {
    private String host;
    private String token;
    private String secret;

    public void setHost(String host) {
        this.host = host;
    }

    public String getToken() {
        return this.token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return this.secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
