package com.netease.mpay.oversea;

public class ApiException extends RequestException {
    public final ErrorInfo errorCode;

    public ApiException(ErrorInfo errorInfo) {
        super(errorInfo == null ? null : errorInfo.message);
        this.errorCode = errorInfo == null ? new ErrorInfo() : errorInfo;
    }

    /**
     * 网络或服务器失败
     */
    public static class Failure extends ApiException {
        public Failure(ErrorInfo errorInfo) {
            super(errorInfo);
        }
    }
}
