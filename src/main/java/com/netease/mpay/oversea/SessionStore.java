package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个游戏一份的设备会话存储
 */
public class SessionStore extends BaseStore {
    protected final SharedPreferences prefs;

    protected SessionStore(Context context, String key) {
        super(key);
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_oversea_session_" + key, Context.MODE_PRIVATE);
    }

    public static SessionStore getInstance(Context context, String key) {
        return new SessionStore(context, key);
    }

    public static SessionStore open(Context context, String key) {
        return getInstance(context, key);
    }

    public BindingInfo getBindingInfo() {
        return new BindingInfo(prefs.getString("binding_user_id", null), prefs.getString("binding_key", null));
    }

    public BindingInfo loadBinding() {
        return getBindingInfo();
    }

    public void saveBindingInfo(BindingInfo info) {
        prefs.edit().putString("binding_user_id", info.userId).putString("binding_key", info.encKey).apply();
    }

    public BindingInfo getCurrentBinding() {
        return getBindingInfo();
    }

    public SessionResult getSessionResult() {
        SessionResult result = new SessionResult();
        result.sessionToken = prefs.getString("session_token", null);
        result.ready = result.sessionToken != null;
        result.cached = prefs.getBoolean("cached", false);
        result.dataRestored = prefs.getBoolean("data_restored", false);
        return result;
    }

    public void saveSessionResult(SessionResult result) {
        prefs.edit().putString("session_token", result.sessionToken)
                .putBoolean("cached", result.cached)
                .putBoolean("data_restored", result.dataRestored).apply();
    }
}
