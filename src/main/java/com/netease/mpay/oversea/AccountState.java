/*
 * Mutable holder of a SlotPair store and an enabled flag, which starts true.
 */
package com.netease.mpay.oversea;

public class AccountState {
    public SlotPair store = new SlotPair();
    public boolean enabled = true;
}
