package com.netease.mpay.oversea;

import java.util.ArrayList;

/**
 * 游戏配置中可关联的账号渠道
 */
public class LinkAccountManager {
    private static final LinkAccountManager INSTANCE = new LinkAccountManager();
    private final ArrayList<BindResponse.BindEntry> entries = new ArrayList<BindResponse.BindEntry>();

    public static LinkAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setBindInfo(ArrayList<BindResponse.BindEntry> accounts) {
        entries.clear();
        if (accounts != null) {
            entries.addAll(accounts);
        }
    }
}
