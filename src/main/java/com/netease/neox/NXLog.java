/*
 * Sends engine messages to the Android log under one tag; logException writes the throwable's full
 * stack trace at error level.
 */
package com.netease.neox;

import android.util.Log;

public class NXLog {
    private static final String TAG = "NeoX";

    public static void i(int level, String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, Log.getStackTraceString(e));
    }
}
