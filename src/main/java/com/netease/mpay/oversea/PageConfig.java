package com.netease.mpay.oversea;

import android.text.TextUtils;

import org.json.JSONObject;

/** A page (tab) of the user centre as the server configures it: its id, its key under its parent, and its web address. */
public class PageConfig {
    public String id;
    public String key;
    public String url;

    public static PageConfig parse(String prefix, JSONObject json, String parent) {
        String id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        PageConfig config = new PageConfig();
        config.id = prefix + id;
        config.url = json.optString("url", null);
        config.key = TextUtils.isEmpty(parent) ? config.id : parent + "/" + config.id;
        return config;
    }
}
