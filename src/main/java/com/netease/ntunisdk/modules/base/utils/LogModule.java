/*
 * Debug logging that forwards to Log.d only while the static isDebug flag is true.
 */
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

public class LogModule {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
