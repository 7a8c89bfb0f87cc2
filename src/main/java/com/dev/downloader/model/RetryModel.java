/*
 * Keeps one task's retry counters. writeRetry allows one write retry per reset. A single counter
 * is shared by the connect and write exception checks and allows six retries. The retry state
 * counts up until it is marked failed, and the resolve-mode counter only grows.
 */
package com.dev.downloader.model;

public class RetryModel {
    public static final long WRITE_RETRY_DELAY              = 2000L;
    private static final short RETRY_STATE_NONE                   = 0;
    private static final short RETRY_STATE_FAIL                   = -1;

    /**
     * reset restores this single write retry.
     */
    private static final short WRITE_RETRY_CNT              = 1;

    private short retryState = RETRY_STATE_NONE;
    private short resolveModeRetry = 0;

    // 针对 connect exception 及 write exception 的重试计数
    private static final short CE_RETRY_MAX     = 6;
    private short writeRetryLeft;
    private short ceCnt = 0;

    public RetryModel() {
        reset();
    }

    public void reset() {
        this.writeRetryLeft = WRITE_RETRY_CNT;
        this.ceCnt = 0;
    }

    /**
     * Returns true only on the first call after reset. Each call decrements, so the counter keeps
     * going below zero.
     */
    public boolean writeRetry() {
        boolean ret = this.writeRetryLeft > 0;
        --this.writeRetryLeft;

        return ret;
    }

    /**
     * Once marked failed (-1), further calls leave the state unchanged.
     */
    public void markRetryState() {
        if(retryState >= RETRY_STATE_NONE) ++retryState;
    }

    public void markRetryFailState() {
        retryState = RETRY_STATE_FAIL;
    }

    public boolean inRetryState() {
        return retryState > RETRY_STATE_NONE;
    }

    public short retryState() {
        return retryState;
    }

    public boolean isResolveMode() {
        return resolveModeRetry > 0;
    }

    public short resolveModeRetry() {
        return resolveModeRetry;
    }
    public void markResolveMode() {
        ++resolveModeRetry;
    }

    /**
     * The counter is shared and post-incremented: calls 1 to 6 return true (ceCnt 0 to 5), and
     * later calls return false.
     */
    public boolean shouldRetryOnConnectException() {
        return ceCnt++ < CE_RETRY_MAX;
    }

    public boolean shouldRetryOnWriteException() {
        return ceCnt++ < CE_RETRY_MAX;
    }

    public boolean inCeRetryState() {
        return ceCnt > 0;
    }

    /**
     * True once six or more connect or write checks have been made.
     */
    public boolean shouldModeRetryOnConnectException() {
        return ceCnt >= CE_RETRY_MAX;
    }
}
