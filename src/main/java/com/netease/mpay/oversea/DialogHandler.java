package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用户中心的页签
 */
public class DialogHandler extends BaseData {
    public final ArrayList<String> tabs = new ArrayList<String>();
    public final HashMap<String, String> urls = new HashMap<String, String>();
    public String parent;

    /** A tab and the address of its web page (none for a native page). */
    public void addTab(String key, String url) {
        tabs.add(key);
        urls.put(key, url);
    }
}
