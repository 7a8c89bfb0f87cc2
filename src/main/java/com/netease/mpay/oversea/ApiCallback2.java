/*
 * Login request callback whose default methods route every failure, including a logout, down to
 * the single-argument onError, which does nothing, so an implementation only has to supply
 * onSuccess.
 */
package com.netease.mpay.oversea;

/**
 * 登录请求 (ApiRequest2) 的回调; 失败依次交给 onError(code) → onCodeError → onFailure → onError
 */
public interface ApiCallback2 {
    void onSuccess(String account, LoginInfo info, boolean isLast);

    default void onLogout(ErrorInfo errorInfo) {
        // A logout passes the error's own code as the code argument.
        onError(errorInfo.code, errorInfo);
    }

    default void onError(int code, ErrorInfo errorInfo) {
        onCodeError(code, errorInfo);
    }

    default void onCodeError(int code, ErrorInfo errorInfo) {
        onFailure(errorInfo);
    }

    default void onFailure(ErrorInfo errorInfo) {
        onError(errorInfo);
    }

    default void onError(ErrorInfo errorInfo) {
    }
}
