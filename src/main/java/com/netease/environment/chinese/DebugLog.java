/*
 * Sends every message to Android's log under one fixed tag, with the caller's tag in brackets.
 * Debug and info output appear only after setEnabled(true); errors are written regardless.
 */
package com.netease.environment.chinese;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "EnvSDK";
    /**
     * Volatile, so a switch made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean sEnabled = false;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }

    public static void logFast(String tag, String msg) {
        if (sEnabled) {
            Log.i(TAG, "[" + tag + "] " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }
}
