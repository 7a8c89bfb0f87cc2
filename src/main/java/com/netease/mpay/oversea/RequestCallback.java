/*
 * Result callback: by default onFailure forwards to onCodeError, which ignores the error.
 */
package com.netease.mpay.oversea;

public interface RequestCallback<T> {
    void onSuccess(T data);

    default void onFailure(int code, ErrorInfo errorInfo) {
        onCodeError(code, errorInfo);
    }

    default void onCodeError(int code, ErrorInfo errorInfo) {
    }
}
