/*
 * Logging entry points whose bodies are all empty, so calls produce no output. The varargs
 * overload still builds a banner string around the tag and passes each object to the private
 * Object overload.
 */
package com.netease.mpay.oversea.scan.tools;

public class Logging {
    public static final String LF = "\n";
    public static final String MUL_LF = "\n\n\n";

    private static final String DEBUG_TAG = "MpayDebug";
    private static final String LOG_TAG = "MPayDebug";

    private static void log(Object msg) {
        ;
    }

    public static void log(String tag, Object... objects) {
        log("\n\n\n=========== " + tag + " ===========\n");
        for (Object message : objects) {
            log(message);
        }
    }

    public static final void log(String msg) {
        ;
    }

    public static final void log(String tag, String msg) {}

    public static void logStackTrace(Throwable e) {
        ;
    }

}
