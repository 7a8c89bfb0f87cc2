package com.netease.mpay.oversea;

/** A QR code confirmed by an account of another region: the page's state then and the code's login token. */
public class ScanConfirmEvent extends ApiResult<String> {
    public final int state;
    public final String token;

    public ScanConfirmEvent(int state, String token) {
        super(token);
        this.state = state;
        this.token = token;
    }
}
