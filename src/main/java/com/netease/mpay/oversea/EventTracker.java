package com.netease.mpay.oversea;

import android.content.Context;
import android.os.SystemClock;

import com.netease.mcount.MCountAgent;

import java.util.HashMap;

/**
 * SDK 内的打点: 交给 mcount (MCountAgent, appKey 为游戏 id, libTag "mpay_oversea"), mcount 未初始化时只记日志
 */
public class EventTracker {
    public static class Source {
        public static final String QUICK_LOGIN = "quick_login";
    }

    private static final EventTracker INSTANCE = new EventTracker();
    private Context appContext;
    private String page;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static String fromLoginType(LoginType type) {
        return type == null ? "unknown" : type.getTypeName();
    }

    public String getAppKey() {
        return SdkContext.getInstance().getGameId();
    }

    public String getLibTag() {
        return "mpay_oversea";
    }

    public void enterPage(String page) {
        this.page = page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void trackPage(Context context, String page) {
        enterPage(page);
        log(context, "page_view", null, null);
    }

    public void trackClick(Context context, String name) {
        log(context, "click", "name", name);
    }

    public void trackEvent(Context context, String source) {
        log(context, "event", "source", source);
    }

    public void trackEvent(Context context, String source, String action) {
        track(context, source, action);
    }

    public void track(Context context, String source, String action) {
        HashMap<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("source", source);
        kvs.put("action", action);
        log(context, "event", kvs);
    }

    public void trackLogin(String uid, String token, String type, int code, String message) {
        HashMap<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("uid", uid);
        kvs.put("type", type);
        kvs.put("code", code);
        kvs.put("message", message);
        log(appContext, "login", kvs);
    }

    /** an event of the login's traces (trackers.Monitor) */
    public void trace(String event, HashMap<String, Object> kvs) {
        log(appContext, event, kvs);
    }

    public void trackRequest(String url, long startTime, int code) {
        HashMap<String, Object> kvs = new HashMap<String, Object>();
        kvs.put("url", url);
        kvs.put("code", code);
        kvs.put("cost", SystemClock.elapsedRealtime() - startTime);
        log(appContext, "request", kvs);
    }

    private void log(Context context, String event, String key, String value) {
        HashMap<String, Object> kvs = new HashMap<String, Object>();
        if (key != null) {
            kvs.put(key, value);
        }
        log(context, event, kvs);
    }

    private void log(Context context, String event, HashMap<String, Object> kvs) {
        if (page != null) {
            kvs.put("page", page);
        }
        OverseaLog.debug("track " + event + " " + kvs);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        MCountAgent agent = MCountAgent.getInstance(getAppKey(), getLibTag());
        if (appContext != null && !agent.isDisabled()) {
            agent.logEvent(appContext, event, kvs);
        }
    }
}
