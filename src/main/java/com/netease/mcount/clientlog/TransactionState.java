/*
 * Process-wide holder for a single transaction id, created lazily through double-checked locking
 * on a volatile instance field.
 */
package com.netease.mcount.clientlog;

import android.text.TextUtils;

public class TransactionState {

    private String transactionId = "";
    private static volatile TransactionState instance = null;

    private TransactionState() {

    }

    public static TransactionState getInstance() {
        if (instance == null) {
            synchronized (TransactionState.class) {
                if (instance == null) {
                    instance = new TransactionState();
                }
            }
        }
        return instance;
    }

    public void setTransactionId(String transactionId) {
        // Null or empty ids are ignored, so once an id is set it can be replaced but never
        // cleared.
        if (TextUtils.isEmpty(transactionId)) {
            return;
        }
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
