/*
 * Calls onUnShiveringClick only when the view is non-null, its context is not a finishing
 * Activity, and 500 ms have passed since the last forwarded click.
 */
package com.elravo.core.others;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.elravo.core.logs.LoggingCore;

/**
 * click 防抖动
 */
public abstract class OnUnShiveringClickListener implements View.OnClickListener {

    // 上次点击时间，与本次间隔过小将不予重复触发
    private static long lastClickTime;

    protected abstract void onUnShiveringClick(View tag);

    /**
     * 重置上次点击事件
     */
    protected void resetClickEvent() {
        // Zero lets the next click pass the time gate unless the device booted less than 500 ms
        // ago.
        lastClickTime = 0;
    }

    @Override
    public synchronized void onClick(View tag) {
        // lastClickTime is static, so every instance shares one window: a forwarded click on one
        // view blocks clicks on any other for 500 ms.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 500l) {
            LoggingCore.d("onClick ignore: timeInterval: " + (SystemClock.elapsedRealtime() - lastClickTime));
            return;
        }

        // 检测当前页面是否在finishing状态，不让无效点击进入
        boolean finishing = false;
        if (tag != null) {
            Context context = tag.getContext();
            if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
                finishing = true;
            }
        } else {
            finishing = true;
        }

        if (finishing) {
            LoggingCore.d("onClick ignore: invalid click, it's finishing");
            return;
        }

        // Only forwarded clicks set the timestamp, so ignored or finishing clicks don't extend the
        // window.
        lastClickTime = SystemClock.elapsedRealtime();
        onUnShiveringClick(tag);

    }
}
