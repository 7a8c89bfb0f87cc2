/*
 * Wraps android.util.Log with one global switch: each method writes only after setDebug(true),
 * except the throwable overload of e, which always logs. Tags are the fixed prefix with an
 * optional category appended. The overloads that take a plain message drop null or empty text
 * before they check the switch.
 */
package com.netease.ntunisdk.ngplugin.common;

import android.text.TextUtils;
import android.util.Log;

/**
 * 输出日志
 */
public class PluginLogger {

    private static final String TAG = "[NgPlugin]";
    private static final String TAG_DETAIL = "[NgPluginDetail]";

    /**
     * Static and unsynchronized, so a single setDebug call changes logging for every caller.
     */
    private static boolean debugEnabled = false;

    /**
     * 输出调试日志
     */
    public static void d(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    public static void detail(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.d(TAG_DETAIL, message);
        }
    }

    /**
     * 输出信息日志
     */
    public static void d(String category, String format, Object... arguments) {
        // Unlike the plain overloads, the format variants do not skip empty input; formatting runs
        // only when debug is on, so disabled logging never pays for String.format.
        if (debugEnabled) {
            Log.d(TAG + category, formatMessage(format, arguments));
        }
    }

    /**
     * 输出信息日志
     */
    public static void d(String category, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.d(TAG + category, message);
        }
    }

    /**
     * 输出警告日志
     */
    public static void w(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.w(TAG, message);
        }
    }

    /**
     * 输出警告日志
     */
    public static void w(String category, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.w(TAG + category, message);
        }
    }

    /**
     * 输出警告日志
     */
    public static void w(String category, String format, Object... arguments) {
        if (debugEnabled) {
            Log.w(TAG + category, formatMessage(format, arguments));
        }
    }

    /**
     * 输出错误日志
     */
    public static void e(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.e(TAG, message);
        }
    }

    /**
     * 输出错误日志
     */
    public static void e(String category, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (debugEnabled) {
            Log.e(TAG + category, message);
        }
    }

    /**
     * 输出错误日志
     */
    public static void e(String category, String message, Throwable throwable) {
        // No debugEnabled check and no empty-message guard: errors passed with a throwable are
        // written even when debug logging is off.
        Log.e(TAG + category, message, throwable);
    }

    /**
     * 输出错误日志
     */
    public static void e(String category, String format, Object... arguments) {
        if (debugEnabled) {
            Log.e(TAG + category, formatMessage(format, arguments));
        }
    }

    /**
     * 输出堆栈日志
     */
    public static void logStackTrace(Throwable t) {
        // Logs only the throwable's message, not its stack, through d, so nothing appears when
        // debug is off or the message is null or empty.
        d(t.getMessage());
    }

    /**
     * 启用 debug 模式
     */
    public static void setDebug(boolean enableDebug) {
        debugEnabled = enableDebug;
    }

    private static String formatMessage(String format, Object... arguments) {
        // With no arguments the text is returned as-is, so a literal % sign is not parsed as a
        // format specifier.
        return (arguments.length == 0) ? format : String.format(format, arguments);
    }

}
