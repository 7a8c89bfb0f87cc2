/*
 * Thin wrappers over android.util.Log that print only when CrashHunterCore reports library logging
 * on, checked on each call.
 */
package com.netease.androidcrashhandler.util;

import android.util.Log;

import com.netease.androidcrashhandler.CrashHunterCore;

public class LogUtils {
    public static void i(String tag, String msg) {
        if (CrashHunterCore.getInstance().isEnableLibLog()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (CrashHunterCore.getInstance().isEnableLibLog()) {
            Log.w(tag, msg);
        }
    }
}
