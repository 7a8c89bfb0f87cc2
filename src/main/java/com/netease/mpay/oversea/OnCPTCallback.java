/*
 * Reports success as a numeric status or as operation, status and id strings, or failure with a
 * code.
 */
package com.netease.mpay.oversea;

public interface OnCPTCallback {
    void onSuccess(int status);

    void onSuccess(String operation, String status, String obsIamId);

    void onFailed(int code, String message);
}
