package com.netease.mpay.httpdns;

// codes as core.network.UrlException: 1 encoding, 2 connect, 3 read, 4 protocol, 8 ssl, 9 parameters
public final class HttpDnsException extends Exception {
    private final int code;

    public HttpDnsException(int code) {
        super("Error Code: " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
