/*
 * Static logging front end over android.util.Log with the tag "Oversea". Each public method checks
 * the current printer level, formats the message through the printer, and writes it at the
 * matching Android priority.
 */
package com.netease.mpay.oversea;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class OverseaLog {

    // levels: -1 error, 0 warn, 1 info, 2 debug
    private static LogPrinter logger = LogPrinter.create();
    private static boolean debugEnabled = false;

    /**
     * Replaces the printer. Debug mode sets level 2, which passes every call. Otherwise the level
     * is -1, so error() still prints, but warn, info and debug return early (for example, -1 < 0
     * stops warn).
     */
    public static synchronized void configure(boolean debugMode) {
        logger = new LogPrinter(debugMode ? 2 : -1,
                0, "[%p-%l-%c]-#%t:%m");
    }

    public static void debugIfEnabled(String msg) {
        if (debugEnabled) {
            debug(msg);
        }
    }

    public static void error(String msg) {
        if (logger.level < -1)
            return;

        print(-1, msg);
    }

    public static void warn(String msg) {
        if (logger.level < 0)
            return;

        print(0, msg);
    }

    public static void info(String className, String msg) {
        if (logger.level < 1)
            return;

        print(1, className + ": " + msg);
    }

    /**
     * Maps the internal level to a Log priority: 2 debug, 0 warn, -1 error. Any other value, in
     * practice 1 from info(), logs at info.
     */
    private static void print(int level, String msg) {
        String log = format(level, msg);

        switch (level) {
            case 2:
                Log.d("Oversea", log);
                break;
            case 0:
                Log.w("Oversea", log);
                break;
            case -1:
                Log.e("Oversea", log);
                break;
            default:
                Log.i("Oversea", log);
                break;
        }
    }

    public static void debug(String msg) {
        if (logger.level < 2)
            return;

        print(2, msg);
    }

    /**
     * A null throwable is ignored. The full stack trace is rendered into one string and logged at
     * warn level, so it is dropped when the level is below 0.
     */
    public static void logException(Throwable e) {
        if (e == null)
            return;

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        warn(sw.toString());
    }

    private static String format(int level, String msg) {
        return logger.format(level, msg);
    }
}
