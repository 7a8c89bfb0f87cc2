package com.netease.mpay.oversea;

import android.os.SystemClock;

/**
 * SDK 内的打点
 */
public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void trackRequest(String url, long startTime, int code) {
        OverseaLog.debug("request " + url + " code=" + code + " cost=" + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }
}
