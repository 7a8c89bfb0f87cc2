package com.netease.mpay.oversea;

/** Says whether a loading dialog may be closed with the back key now. */
public interface CancelChecker {
    boolean canCancel();
}
