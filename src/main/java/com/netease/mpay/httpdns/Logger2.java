/*
 * Writes lines to Android's log under the tag HttpDns, filtered by one shared static threshold.
 * The public entry points compare config.level with their own priority and drop the message when
 * the level is too low. Messages that pass go to log(msg, priority), which adds a level prefix and
 * picks the matching Log method; that overload itself never filters. setDebugEnabled replaces the
 * whole config object rather than changing its level in place.
 */
package com.netease.mpay.httpdns;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger2 {
    // Levels: -1 error, 0 warn, 1 info, 2 debug
    public static LogConfig config = new LogConfig(1);

    /**
     * The stack trace is printed into a string and logged at warn priority whenever the level is 0
     * or higher.
     */
    public static void logException(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        sw.flush();
        String  msg = sw.toString();
        if (config.level < 0)
            return;
        log(msg, 0);
    }

    public static void log(String msg, int priority) {
        String format = "[%s]:%s";

        // Any priority other than -1, 0 or 2 is labelled INFO, e.g. priority 5 gives "[INFO]:msg"
        // and goes to Log.i.
        switch (priority) {
        case -1:
            msg = String.format(format, "ERROR", msg);
            break;
        case 2:
            msg = String.format(format, "DEBUG", msg);
            break;
        case 0:
            msg = String.format(format, "WARN", msg);
            break;
        default:
            msg = String.format(format, "INFO", msg);
            break;
        }

        switch (priority) {
        case -1:
            Log.e("HttpDns", msg);
            break;
        case 2:
            Log.d("HttpDns", msg);
            break;
        case 0:
            Log.w("HttpDns", msg);
            break;
        default:
            Log.i("HttpDns", msg);
            break;
        }
    }

    public static void log(String msg) {
        if (config.level < 1)
            return;
        log(msg, 1);
    }

    public static void log(Exception e) {
        logException(e);
    }

    public static void logDebug(String msg) {
        if (config.level < 2)
            return;
        log(msg, 2);
    }

    /**
     * true sets level 2, so every message prints; false sets -1, which silences log(String),
     * logDebug and exceptions, though direct log(msg, priority) calls still print.
     */
    public static synchronized void setDebugEnabled(boolean enabled) {
        config = new LogConfig(enabled ? 2 : -1);
    }
}
