package com.netease.mpay.oversea;

public class RequestException extends ApiException {
    public RequestException(ErrorInfo errorInfo) {
        super(errorInfo);
    }
}
