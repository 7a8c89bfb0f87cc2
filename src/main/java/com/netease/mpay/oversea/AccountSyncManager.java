/*
 * Shared singleton that keeps no state; each sync call runs account state sync through a new
 * LoginFlow.
 */
package com.netease.mpay.oversea;

import android.content.Context;

/**
 * 游戏配置到达后同步已登录账号的状态 (LoginFlow.syncAccountState: 同步过期或换了账号时跑 SyncTask)
 */
public class AccountSyncManager {
    private static final AccountSyncManager INSTANCE = new AccountSyncManager();

    public static AccountSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync(Context context) {
        new LoginFlow().syncAccountState(context);
    }
}
