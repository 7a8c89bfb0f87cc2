/*
 * Reports success with an operation and reason, or failure with a code and message.
 */
package com.netease.mpay.oversea;

public interface OnLVUCallback {

    void onSuccess(String oper, String reason);

    void onFailed(int code, String message);
}
