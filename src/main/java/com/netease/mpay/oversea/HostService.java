/*
 * Stores one host URL in its own preferences file named after the key; fetch gives null until save
 * runs, and clear empties only that file.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存服务器下发的 host; 也是这个游戏的 ChannelProvider (LoginFlow 从这里读账号同步信息)
 */
public class HostService extends ChannelProvider {
    /**
     * This field hides the inherited prefs, so ChannelProvider's methods still read and write the
     * superclass's file, not this one.
     */
    private final SharedPreferences prefs;

    public HostService(Context context, String key) {
        super(context, key);
        prefs = context.getApplicationContext().getSharedPreferences("netease_mpay_oversea_host_" + key, Context.MODE_PRIVATE);
    }

    public HostInfo fetch() {
        String url = prefs.getString("host", null);
        return url == null ? null : new HostInfo(url);
    }

    public void save(String url) {
        prefs.edit().putString("host", url).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
