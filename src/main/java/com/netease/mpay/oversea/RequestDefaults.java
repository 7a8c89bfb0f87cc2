package com.netease.mpay.oversea;

public class RequestDefaults {
    public static final String SDK_VERSION = "1.7.1";
    // attempts per request and connect/read timeout in ms
    public static int retryPolicy = 2;
    public static int timeoutPolicy = 15000;
}
