/*
 * Runs on the UI thread and calls the activity's launch with the saved bundle and intent.
 */
package com.netease.mpay.oversea;

class FinishRunnable implements Runnable {

    final FinishCallback callback;

    FinishRunnable(FinishCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.launch(callback.bundle, callback.intent);
    }
}
