/*
 * Callbacks attached to the handler that LaunchRunnable chooses. onComplete swaps in the handler
 * HandlerFactory picks for the launch type and installs it with the same dim rule and restoreUi,
 * or closes the activity when there is none. Failures are passed on to the payload wrapper, with
 * its exceptions ignored. A finished scan reports its result and then finishes the activity.
 */
package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.LoginSelectPage;

class LaunchCallback extends LoginCallback2 {
    final LaunchRunnable callback;
    final HandlerFactory.TransmissionDataWrapper wrapper;

    LaunchCallback(LaunchRunnable callback, HandlerFactory.TransmissionDataWrapper wrapper) {
        this.callback = callback;
        this.wrapper = wrapper;
    }

    @Override
    public void onComplete() {
        callback.activity.handler = HandlerFactory.chooseHandlerForCode(
                callback.activity, callback.launchType, wrapper);

        if (callback.activity.handler != null) {
            if (callback.activity.handler instanceof LoginSelectPage) {
                callback.activity.getWindow().setDimAmount(0.1f);
            } else {
                callback.activity.getWindow().setDimAmount(0.45f);
            }
            callback.activity.restoreUi(callback.bundle);
        } else {
            callback.activity.close();
        }
    }

    @Override
    public void onFailure(final int code, final String message, int flag) {
        super.onFailure(code, message, flag);
        try {
            wrapper.onLoginFailure(code, message);
        } catch (Exception e) {

        }
    }

    @Override
    public void onScanFinish(int code, String msg) {
        wrapper.onScanResult(code, msg);
        callback.activity.finish();
    }
}
