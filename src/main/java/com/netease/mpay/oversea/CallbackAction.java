package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.FlowCallback;

/** A page's action that the login page applies to its login's callback. */
public abstract class CallbackAction extends ApiResult {
    public CallbackAction() {
        super(null);
    }

    public abstract void apply(FlowCallback callback);
}
