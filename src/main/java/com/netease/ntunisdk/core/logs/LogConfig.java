/*
 * Holds the active level threshold, output target and pattern for Logger, and builds the
 * "[LEVEL]:message" prefix that Logger puts on most lines. Level values are Logger's TYPE_
 * constants; Logger keeps one static LogConfig and replaces it whenever debug mode changes.
 */
package com.netease.ntunisdk.core.logs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LogConfig {

    /**
     * Source-retained marker with no elements; it is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogTarget {
    }

    public static final int LOG_TARGET_CONSOLE = 0;
    public static final int LOG_TARGET_FILE = 1;
    public static final int LOG_TARGET_REMOTE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }

    /**
     * Threshold compared by Logger: a message prints when this is at least the message's type.
     */
    public final int level;
    public final int target;
    public final String conversionPattern;

    public static final String TYPE_DEBUG_TEXT = "DEBUG";
    public static final String TYPE_INFO_TEXT = "INFO";
    public static final String TYPE_WARN_TEXT = "WARN";
    public static final String TYPE_ERROR_TEXT = "ERROR";

    public LogConfig(int level, int target, String conversionPattern) {
        this.level = level;
        this.target = target;
        this.conversionPattern = conversionPattern;
    }

    static LogConfig createDefault() {
        // Starts at INFO, so info, warning and error lines print while debug lines are suppressed.
        return new LogConfig(Logger.TYPE_INFO, LOG_TARGET_CONSOLE, "[%p-%l-%c]-#%t:%m");
    }

    /**
     * For example, wrapperLog(Logger.TYPE_WARN, "x") returns "[WARN]:x". Any value outside the
     * four known types is labelled INFO.
     */
    public String wrapperLog(int type, String msg) {
        String typeText;
        switch (type) {
            case Logger.TYPE_DEBUG:
                typeText = TYPE_DEBUG_TEXT;
            break;
            case Logger.TYPE_INFO:
                typeText = TYPE_INFO_TEXT;
            break;
            case Logger.TYPE_WARN:
                typeText = TYPE_WARN_TEXT;
            break;
            case Logger.TYPE_ERROR:
                typeText = TYPE_ERROR_TEXT;
            break;
            default:
                typeText = TYPE_INFO_TEXT;
            break;
        }
        return String.format("[%s]:%s", typeText, msg);
    }
}
