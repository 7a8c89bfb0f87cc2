/*
 * Writes an exception's stack trace to the error log, tagged with the review mode and the current
 * role id.
 */
package com.netease.environment.settings;

import android.util.Log;

import com.netease.environment.chinese.DebugLog;

public class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    public static void logException(Exception e, String mode) {
        DebugLog.logError(TAG, "mode " + mode + ", role " + SettingsStore.getRoleId() + ": " + Log.getStackTraceString(e));
    }
}
