package com.netease.mpay.oversea;

/** A page's action: the login page shows the message as an alert. */
public class AlertAction extends ApiResult {
    public final CharSequence message;

    public AlertAction(CharSequence message) {
        super(null);
        this.message = message;
    }
}
