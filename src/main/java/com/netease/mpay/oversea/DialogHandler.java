package com.netease.mpay.oversea;

import java.util.ArrayList;

/**
 * 用户中心的页签
 */
public class DialogHandler extends BaseData {
    public final ArrayList<String> tabs = new ArrayList<String>();
    public String parent;

    public void addTab(String key) {
        tabs.add(key);
    }
}
