package com.netease.mpay.oversea;

/**
 * An email account's sign-in through EmailLoginPage: the page it was started from (source), the email and password
 * typed in, and the channel callback that gets the outcome.
 */
public class EmailLoginHost {
    public final String source;
    private final LoginCallback callback;
    private String email;
    private String password;

    public EmailLoginHost(String source, String email, LoginCallback callback) {
        this.source = source;
        this.email = email;
        this.callback = callback;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setCredentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
