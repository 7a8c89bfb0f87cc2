package com.netease.mpay.oversea;

public class ApiException extends RequestException {
    public int errorCode;
    public final ErrorInfo errorInfo;

    public ApiException(ErrorInfo errorInfo) {
        super(errorInfo == null ? null : errorInfo.message);
        this.errorInfo = errorInfo == null ? new ErrorInfo() : errorInfo;
        this.errorCode = this.errorInfo.code;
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
