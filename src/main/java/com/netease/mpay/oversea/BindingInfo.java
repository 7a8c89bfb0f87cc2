/*
 * Final pair of a user id and a server-issued key; isInvalid lets callers reject a pair that lacks
 * either part.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

/**
 * 本设备绑定的用户与服务器下发的加密 key
 */
public class BindingInfo {
    public final String userId;
    /** the user id, under the name GuestMigrationPage reads */
    public final String accountId;
    public final String encKey;

    public BindingInfo(String userId, String encKey) {
        this.userId = userId;
        this.accountId = userId;
        this.encKey = encKey;
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so either value being missing makes
     * the pair invalid.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(userId) || TextUtils.isEmpty(encKey);
    }
}
