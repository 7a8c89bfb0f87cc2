/*
 * Called when resource loading completes. It posts a FinishRunnable to the UI thread so the UI is
 * launched there, and finishes the activity if posting throws.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;

import com.netease.ntunisdk.ngplugin.common.PluginCallback;

class FinishCallback implements PluginCallback {

    final MpayActivity activity;
    final Bundle bundle;
    final Intent intent;

    FinishCallback(MpayActivity activity, Bundle bundle, Intent intent) {
        this.activity = activity;
        this.bundle = bundle;
        this.intent = intent;
    }

    @Override
    public void onFinish() {
        try {
            activity.runOnUiThread(new FinishRunnable(this));
        } catch (Throwable t) {
            activity.finish();
        }
    }
}
