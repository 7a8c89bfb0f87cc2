/*
 * Click listener base that forwards to onUnShiveringClick only when 500 ms have passed since the
 * last accepted click and the view is non-null and its Activity is not finishing.
 */
package com.netease.ntunisdk.core.others;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.netease.ntunisdk.core.logs.LoggingCore;

public abstract class OnUnShiveringClickListener implements View.OnClickListener {
    /**
     * Static, so every instance shares one timestamp: an accepted click on any listener blocks all
     * of them for 500 ms until resetClickEvent clears it.
     */
    private static long lastClickTime;

    protected abstract void onUnShiveringClick(View v);

    protected void resetClickEvent() { lastClickTime = 0; }

    @Override
    public synchronized void onClick(View v) {
        long timeInterval = SystemClock.elapsedRealtime() - lastClickTime;
        if (timeInterval < 500) {
            LoggingCore.d("onClick ignore: timeInterval: " + timeInterval);
            return;
        }

        boolean invalidClick = false;
        if (v == null) invalidClick = true;
        else {
            Context ctx = v.getContext();
            if (ctx instanceof Activity && ((Activity)ctx).isFinishing()) invalidClick = true;
        }

        if (invalidClick) {
            LoggingCore.d("onClick ignore: invalid click, it's finishing");
            return;
        }

        // The time is stamped only after the validity checks, so ignored clicks do not extend the
        // window.
        lastClickTime = SystemClock.elapsedRealtime();
        onUnShiveringClick(v);
    }
}
