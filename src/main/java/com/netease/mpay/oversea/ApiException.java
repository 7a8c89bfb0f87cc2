package com.netease.mpay.oversea;

public class ApiException extends RequestException {
    public int errorCode;
    public final ErrorInfo errorInfo;

    public ApiException(ErrorInfo errorInfo) {
        super(errorInfo == null ? null : errorInfo.message);
        this.errorInfo = errorInfo == null ? new ErrorInfo() : errorInfo;
        this.errorCode = this.errorInfo.code;
    }

    /** the web pages use the new layout unless the game's config asks for the old login page style (0) */
    public static boolean isNewLayout() {
        return SdkContext.getSession().getUiParams().loginPageStyle >= 1;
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
