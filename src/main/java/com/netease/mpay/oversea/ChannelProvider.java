/*
 * Reads and writes per-game values in the prefs inherited from SdkConfigService: the channel
 * string and the last sync's account id and expiry. getInstance builds a new object on each call,
 * so nothing is cached between calls.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ChannelProvider extends SdkConfigService {
    protected ChannelProvider(Context context, String key) {
        super(context, key);
    }

    public static ChannelProvider getInstance(Context context, String key) {
        return new ChannelProvider(context, key);
    }

    public static String getChannel(Context context, String gameId) {
        return getInstance(context, gameId).prefs.getString("channel", "");
    }

    /** the last sync of the logged-in account (SyncTask); null before the first */
    public SyncInfo fetchSyncInfo() {
        String accountId = prefs.getString("sync_account_id", null);
        // The account id alone decides whether a sync exists; a missing expiry reads as 0.
        return accountId == null ? null : new SyncInfo(accountId, prefs.getLong("sync_expire_time", 0));
    }

    public void saveSyncInfo(SyncInfo info) {
        prefs.edit().putString("sync_account_id", info.accountId).putLong("sync_expire_time", info.expireTime).apply();
    }
}
