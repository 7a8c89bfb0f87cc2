/*
 * Holds what the device restore returned: the old and new key strings and a snapshot of the
 * encoded account entries.
 */
package com.netease.mpay.oversea;

public class RecoveryData extends BaseData {
    public final String oldKey;
    public final String newKey;
    public final LoginDataSnapshot snapshot;

    public RecoveryData(String oldKey, String newKey, LoginDataSnapshot snapshot) {
        this.oldKey = oldKey;
        this.newKey = newKey;
        this.snapshot = snapshot;
    }
}
