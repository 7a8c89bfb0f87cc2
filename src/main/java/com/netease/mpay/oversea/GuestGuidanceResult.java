/*
 * Result data holding a single immutable flag, needUpgrade.
 */
package com.netease.mpay.oversea;

public class GuestGuidanceResult extends BaseData {
    public final boolean needUpgrade;

    public GuestGuidanceResult(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }
}
