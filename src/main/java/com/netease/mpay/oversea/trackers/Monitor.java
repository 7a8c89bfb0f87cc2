package com.netease.mpay.oversea.trackers;

import android.os.SystemClock;

import com.netease.mpay.oversea.EventTracker;

import java.util.HashMap;

/**
 * Traces how a login gets its token: its start, and its end (status 0 done, 10 failed, with the server's code) with
 * the time it took. The traces go to mcount as events of the SDK's {@link EventTracker}.
 */
public class Monitor {
    private static final Monitor INSTANCE = new Monitor();
    private final HashMap<String, Long> starts = new HashMap<String, Long>();

    public static Monitor getInstance() {
        return INSTANCE;
    }

    public synchronized void traceGetTokenStart(String scene, String loginType, boolean web) {
        starts.put(scene + "/" + loginType, SystemClock.elapsedRealtime());
        EventTracker.getInstance().trace("get_token_start", params(scene, loginType, web));
    }

    public synchronized void traceGetTokenDone(String scene, String loginType, String message, int status, int code,
                                               boolean web) {
        HashMap<String, Object> kvs = params(scene, loginType, web);
        kvs.put("message", message);
        kvs.put("status", status);
        kvs.put("code", code);
        Long start = starts.remove(scene + "/" + loginType);
        if (start != null) {
            kvs.put("cost", SystemClock.elapsedRealtime() - start);
        }
        EventTracker.getInstance().trace("get_token_done", kvs);
    }

    private static HashMap<String, Object> params(String scene, String loginType, boolean web) {
        HashMap<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("scene", scene);
        kvs.put("login_type", loginType);
        kvs.put("web", web);
        return kvs;
    }
}
