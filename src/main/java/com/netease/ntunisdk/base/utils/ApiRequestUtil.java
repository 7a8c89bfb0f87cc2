/*
 * Supplies request timestamps as epoch milliseconds from the system clock.
 */
package com.netease.ntunisdk.base.utils;

/**
 * 请求公共参数
 */
public class ApiRequestUtil {
    public static long generateTimestamp() {
        return System.currentTimeMillis();
    }
}
