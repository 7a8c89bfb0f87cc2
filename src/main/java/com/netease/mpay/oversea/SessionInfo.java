/*
 * Rebuilds a session from private preferences on each load, reading only account, session_id and
 * sdk_version. The other fields start at their defaults every time and are not read back from
 * storage.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PN 游客会话 (account/session_id/sdk_version), 存于 SharedPreferences
 */
public class SessionInfo {
    private static final String PREFS = "netease_mpay_oversea_session";

    private final SharedPreferences prefs;
    public String account;
    public String sessionId;
    public String sdkVersion;
    public HashMap<String, Integer> itemIndex = new HashMap<String, Integer>();
    public ArrayList<Item> items = new ArrayList<Item>();
    public HashMap<String, ProductInfo> products = new HashMap<String, ProductInfo>();
    public boolean remember_user = true;
    public String current_product;
    public boolean offline;
    public boolean autoRefresh = true;

    private SessionInfo(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        account = prefs.getString("account", null);
        sessionId = prefs.getString("session_id", null);
        // A missing sdk_version falls back to RequestDefaults.SDK_VERSION.
        sdkVersion = prefs.getString("sdk_version", RequestDefaults.SDK_VERSION);
    }

    public static SessionInfo load(Context context) {
        return new SessionInfo(context);
    }

    /**
     * Same as load: each call reads preferences afresh and returns a new object, so two callers
     * never share field changes.
     */
    public static SessionInfo get(Context context) {
        return load(context);
    }

    public boolean ifEnableReoperateForMain() {
        return !offline;
    }

    public void clear() {
        // apply writes in the background while the two fields are reset at once; sdkVersion and
        // the in-memory collections keep their values.
        prefs.edit().clear().apply();
        account = null;
        sessionId = null;
    }
}
