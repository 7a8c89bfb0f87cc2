/*
 * Package-private transaction-id operations that ClientLogHandle extends and exposes publicly.
 */
package com.netease.mcount.clientlog;

/**
 * Client logging - trans operations
 */
interface TransactionHandle {
    public void startUniTransaction();

    public String getUniTransactionId();

    public String getTransId();
}
