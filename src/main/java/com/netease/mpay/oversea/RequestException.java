package com.netease.mpay.oversea;

/**
 * 请求任务失败的基类 (ApiException 带 ErrorInfo)
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
