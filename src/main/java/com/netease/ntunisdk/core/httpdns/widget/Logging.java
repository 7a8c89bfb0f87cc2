/*
 * Static facade that sends the HTTP DNS code's logging to one Logger tagged "NeteaseHttpDns", with
 * detail output under "NeteaseHttpDnsDetail". Because Logger keeps its level and detail switch in
 * static state, these calls obey the same debug settings as every other Logger.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import com.netease.ntunisdk.core.logs.Logger;

public class Logging {

    private static final Logger logger = new Logger("NeteaseHttpDns", "NeteaseHttpDnsDetail");

    public static void d(final String formatOrMessage) {
        logger.d(formatOrMessage);
    }

    public static void d(final String formatOrMessage, final Object... args) {
        logger.d(formatOrMessage, args);
    }

    public static void detail(final String formatOrMessage) {
        logger.detail(formatOrMessage);
    }

    public static void detail(final String formatOrMessage, final Object... args) {
        logger.detail(formatOrMessage, args);
    }

    /**
     * The trace is written at warning level, so it is dropped once the shared level is set to
     * error.
     */
    public static void logStacktrace(final Throwable t) {
        logger.logStackTrace(t);
    }
}
