package com.netease.push.utils;

public class PushConstants {
    public static final String NOTIFY_MESSAGE = "NotifyMessage";
    public static final String SDK_VERSION = "1.4.8";

    /** The bit of a month day (1..31) in a month repeat mask. */
    public static int MONTH_DAY(int day) {
        return 1 << (day - 1);
    }
}
