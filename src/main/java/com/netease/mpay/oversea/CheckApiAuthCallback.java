/*
 * One-method callback receiving an error code and a validity flag.
 */
package com.netease.mpay.oversea;

public interface CheckApiAuthCallback {
    void isAuthValid(int errorCode, boolean isValid);
}
