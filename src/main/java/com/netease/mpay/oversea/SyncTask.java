/*
 * Runs one account-detail request on a background thread named mpay-sync and saves the detail into
 * the session. Only after that does it record a SyncInfo that expires one day later.
 */
package com.netease.mpay.oversea;

import android.content.Context;

/**
 * 把已登录账号的详情 (/api/users/detail) 同步到会话, 并记下这次同步 (SyncInfo), 到期前不再同步
 */
public class SyncTask {
    /** how long a sync holds */
    static final long SYNC_PERIOD = 24 * 60 * 60 * 1000L;

    private final Context context;
    private final String gameId;
    private final AccountRecord account;

    public SyncTask(Context context, String gameId, AccountRecord account) {
        // Keeping only the application context stops the background thread from holding an
        // activity.
        this.context = context.getApplicationContext();
        this.gameId = gameId;
        this.account = account;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountDetail detail = new RequestExecutor<AccountDetail>(context, gameId, new ApiRequest3.ApiStep(context, gameId))
                            .execute(new AccountDetailRequest(account.primaryToken, account.accountId, null));
                    SdkContext.getSession().saveAccount(account.accountId, detail);
                    // The expiry is now plus 86,400,000 ms; a sync at time t gives t + 24 h.
                    new ServiceFactory(context, gameId).getSdkConfigService()
                            .saveSyncInfo(new SyncInfo(account.accountId, System.currentTimeMillis() + SYNC_PERIOD));
                } catch (ApiException e) {
                    // On an ApiException neither the detail nor a new SyncInfo is saved, so the
                    // previous record stands; the log shows the error code, or null.
                    OverseaLog.debug("SyncTask: " + account + " not synced, " + (e.errorInfo == null ? null : e.errorInfo.code));
                }
            }
        }, "mpay-sync").start();
    }
}
