package com.netease.mpay.oversea;

import com.netease.mpay.oversea.widget.DialogHelpers;

/**
 * Dialog callback that reports a startup failure to the caller once the user clicks.
 */
class FailureRetryListener implements DialogHelpers.DialogCallback {
    final StartupCallback loginCallback;
    final int code;
    final ErrorInfo error;

    FailureRetryListener(StartupCallback loginCallback, int code, ErrorInfo error) {
        this.loginCallback = loginCallback;
        this.code = code;
        this.error = error;
    }

    @Override
    public void onClick() {
        // Server code 10004 maps to 1001. Every other code maps to 1002.
        loginCallback.callback.onFailure(10004 == code ? 1001 : 1002, error.message);
    }
}
