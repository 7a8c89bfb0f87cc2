/*
 * An immutable record whose expireTime is an absolute epoch time in ms, for example the sync time
 * plus SYNC_PERIOD.
 */
package com.netease.mpay.oversea;

/**
 * 已登录账号的上次同步: 哪个账号, 到何时 (ms) 为止不必再同步
 */
public class SyncInfo {
    public final String accountId;
    public final long expireTime;

    public SyncInfo(String accountId, long expireTime) {
        this.accountId = accountId;
        this.expireTime = expireTime;
    }
}
