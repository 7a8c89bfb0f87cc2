package com.netease.mpay.oversea;

/** The server's answer to a web login start: the login code and the page to open. */
public class LoginRedirect {
    public final String code;
    public final String url;

    public LoginRedirect(String code, String url) {
        this.code = code;
        this.url = url;
    }
}
