/*
 * Static facade that sends the core module's logging, such as LifeCycleManager's, to one Logger
 * tagged "NeteaseCore" and "NeteaseCoreDetail". Its output follows Logger's shared static level
 * and detail switch.
 */
package com.netease.ntunisdk.core.logs;

public class LoggingCore {

    private static final Logger logger = new Logger("NeteaseCore", "NeteaseCoreDetail");

    public static void d(final String formatOrMessage) {
        logger.d(formatOrMessage);
    }

    public static void d(final String formatOrMessage, final Object... args) {
        logger.d(formatOrMessage, args);
    }

    public static void detail(final String formatOrMessage) {
        logger.detail(formatOrMessage);
    }

    public static void logStacktrace(final Throwable t) {
        logger.logStackTrace(t);
    }
}
