package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.FlowCallback;

/** A failed login of a page as the action its login page applies: the login fails with the error. */
public class ErrorEventFactory {
    public static CallbackAction create(final ErrorInfo error) {
        return new CallbackAction() {
            @Override
            public void apply(FlowCallback callback) {
                callback.onLoginFailed(error.code, error);
            }
        };
    }
}
