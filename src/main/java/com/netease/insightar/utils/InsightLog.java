package com.netease.insightar.utils;

import android.util.Log;

/**
 * Provide logging option and level
 */
public class InsightLog {

    /**
     * Priority constant for assert.
     */
    public static final int ASSERT = 7;

    private static final String TAG = "InsightLog";
    private static final int VERBOSE = 2;
    private static final int DEBUG = 3;
    private static final int INFO = 4;
    private static final int WARN = 5;
    private static final int ERROR = 6;
    private static final String logPrefix = " -ar- java - ";
    /**
     * A message prints when its priority is at or above level. The values match android.util.Log
     * priorities. The default VERBOSE lets everything through, and setLevel(6) leaves only e.
     */
    private static int level = VERBOSE;
    private static boolean enabled = true; //default

    /**
     * Debug.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message the message you would like logged
     */
    public static void d(String tag, String message) {
        // Debug output is written with Log.i, so it shows at info priority.
        if (enabled && DEBUG >= level) {
            Log.i(tag, logPrefix + message);
        }
    }

    /**
     * Error.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message the message you would like logged
     */
    public static void e(String tag, String message) {
        // Checks only level, not enabled, so enableLog(false) does not silence errors.
        if (ERROR >= level) {
            Log.e(tag, logPrefix + message);
        }
    }

    /**
     * Enable log.
     *
     * @param status enable or disable
     */
    public static void enableLog(boolean status) {
        enabled = status;
    }

    /**
     * Info.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message the message you would like logged
     */
    public static void i(String tag, String message) {
        if (enabled && INFO >= level) {
            Log.i(tag, logPrefix + message);
        }
    }

    /**
     * Set log level.
     *
     * @param logLevel log level, activated from verbose, debug, info, warning, error and assert
     */
    public static void setLevel(int logLevel) {
        // No range check. A value above 7 suppresses every method here.
        level = logLevel;
    }

    /**
     * Warn.
     *
     * @param tag     Used to identify the source of a log message.  It usually identifies
     *                the class or activity where the log call occurs.
     * @param message the message you would like logged
     */
    public static void w(String tag, String message) {
        if (enabled && WARN >= level) {
            Log.w(tag, logPrefix + message);
        }
    }
}
