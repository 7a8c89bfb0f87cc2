/*
 * Wraps android.util.Log with a level gate and two tags per instance: regular and detail. The
 * threshold, debug flags and detail switch are static, so every Logger in the process changes
 * together. init checks for a companion "<package>.ps.tools.debug" app; if its certificate digest
 * and date window pass, the level is raised to debug, and detail mode is turned on when its
 * meta-data debug_level is "detail". While that tool is active, setDebugMode and
 * setDebugDetailMode are ignored, so the tool's choice wins whichever order calls arrive in. Lines
 * are prefixed through LogConfig and split into pieces of at most 3072 characters.
 */
package com.netease.ntunisdk.core.logs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    /**
     * Order is DEBUG 2 > INFO 1 > WARN 0 > ERROR -1, and a higher threshold lets more through.
     * Under an INFO threshold, d is dropped (1 < 2) while i, w and e print.
     */
    public static final int TYPE_DEBUG = 2;
    public static final int TYPE_WARN = 0;
    public static final int TYPE_INFO = 1;
    public static final int TYPE_ERROR = -1;
    /**
     * Log tag for regular output.
     */
    private final String tag;

    /**
     * Tag used instead of tag when a detail method logs.
     */
    private final String detailTag;

    /**
     * Shared by all instances; it is only ever replaced whole, by setLogConfig.
     */
    private static LogConfig config = LogConfig.createDefault();

    /**
     * Tested and set under the class lock, so only the first init call does the package lookup.
     */
    private static volatile boolean initialized = false;

    /**
     * Set only by init from the debug tool; while true, the public mode setters do nothing.
     */
    private static boolean debugEnabled;

    private static boolean detailEnabled;

    /**
     * Gates the detail methods. Turning it on also raises the level to debug, but turning it off
     * leaves the level unchanged.
     */
    private static boolean detailMode;

    static final class DebugConfig {

        /**
         * Hex form of the MD5 digest of the tool's first signing certificate.
         */
        String signature;

        /**
         * The tool's versionName, read by isValid as a yyyy-MM-dd date.
         */
        String versionName;

        String debugLevel;

        long validityHours;

        DebugConfig(String signature, String versionName, String debugLevel, long validityHours) {
            this.signature = signature;
            this.versionName = versionName;
            this.debugLevel = debugLevel;
            this.validityHours = validityHours;
        }

        // The debug tool package is accepted only with the expected signing certificate and
        // while its version date lies within the validity window.
        final boolean isValid() {
            try {
                long now = new Date().getTime();
                long startTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(versionName).getTime();
                // The window is validityHours × 3,600,000 ms counted from midnight of the version
                // date; for example, 48 hours allows 172,800,000 ms. An unparsable or null version
                // throws and falls through to false.
                if (TextUtils.equals(signature, "277FC6468566CA8C4495D13310441DFA") && (now - startTime) < validityHours * 60 * 60 * 1000) {
                    return true;
                }
            } catch (Throwable ignored) {
            }
            return false;
        }
    }

    /**
     * Any failure, such as the package not being installed or having no meta-data, is logged and
     * gives null, which init treats as no debug tool. A missing validity_hours reads as 0, leaving
     * no window for a past version date.
     */
    private static DebugConfig readDebugConfig(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("Md5");
            md.update(cert);
            byte[] signature = md.digest();
            char[] HEX = { 'F', 'E', 'D', 'C', 'B', 'A', '9', '8', '7', '6', '5', '4', '3', '2', '1', '0' };
            StringBuilder stringBuilder = new StringBuilder(2 * signature.length);
            // Each digest byte becomes two characters, high nibble first, each nibble used as an
            // index into HEX; the 16-byte MD5 digest gives 32 characters.
            for (int i = 0; i < signature.length; i++) {
                stringBuilder.append(HEX[(0xF0 & signature[i]) >>> 4]);
                stringBuilder.append(HEX[0x0F & signature[i]]);
            }

            String debugSignature = stringBuilder.toString();
            String debugVersion = packageInfo.versionName;
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return new DebugConfig(debugSignature, debugVersion, applicationInfo.metaData.getString("debug_level"), applicationInfo
                    .metaData.getInt("validity_hours"));
        } catch (Throwable throwable) {
            Log.d("NoahCoreLogger", throwable.getMessage());
            return null;
        }
    }

    /**
     * For example, formatLog(TYPE_ERROR, "x") gives "[ERROR]:x".
     */
    private static String formatLog(int level, String msg) {
        return config.wrapperLog(level, msg);
    }

    public Logger(String tag, String detailTag) {
        this.tag = tag;
        this.detailTag = detailTag;
    }

    /**
     * Does no level check of its own; every caller gates first. Text over 3072 characters has its
     * first 3072 printed here and the remainder handed to a recursive call.
     */
    private void printLog(int level, String msg, boolean isDetail) {
        int maxLength = 3072;
        int len = msg != null ? msg.length() : 0;
        String leftStr = null;

        if (len > maxLength) {
            String head = msg.substring(0, maxLength);
            leftStr = msg.replace(head, "");
            msg = head;
        }
        String tagStr = tag;
        if (isDetail) {
            tagStr = detailTag;
        }
        switch (level) {
            case TYPE_DEBUG:
                Log.d(tagStr, msg);
            break;
            case TYPE_INFO:
                Log.i(tagStr, msg);
            break;
            case TYPE_WARN:
                Log.w(tagStr, msg);
            break;
            case TYPE_ERROR:
                Log.e(tagStr, msg);
            break;
            default:
                Log.i(tagStr, msg);
            break;
        }

        if (leftStr != null) {
            printLog(level, leftStr, false);
            return;
        }
    }

    /**
     * Logs at debug level without the "[DEBUG]:" prefix: null prints as "null", strings as they
     * are, and other objects as their class name followed by tab-separated name: value pairs. A
     * reflection failure is logged as a warning stack trace.
     */
    private void dumpObject(Object logThis) {
        if (config.level < TYPE_DEBUG) {
            return;
        }
        if (logThis == null) {
            printLog(TYPE_DEBUG, "null", false);
        } else if (logThis instanceof String) {
            printLog(TYPE_DEBUG, String.valueOf(logThis), false);
        } else {
            StringBuffer buf = new StringBuffer();
            Class<?> clz = logThis.getClass();
            buf.append(logThis.getClass().getName() + "\n");
            try {
                Field[] fields = clz.getFields();// 只对public字段有效
                for (Field field : fields) {
                    String name = field.getName();
                    Object value = field.get(logThis);
                    buf.append(name + ": " + value + "\t");
                }
                printLog(TYPE_DEBUG, buf.toString(), false);
            } catch (SecurityException e) {
                logStackTrace(e);
            } catch (IllegalArgumentException e) {
                logStackTrace(e);
            } catch (IllegalAccessException e) {
                logStackTrace(e);
            }
        }
    }

    private void logMessage(final String formatOrMessage, boolean isDetail) {
        if (config.level < TYPE_DEBUG) {
            return;
        }
        // The detail flag only picks the tag; whether detail output is allowed was decided by the
        // caller.
        printLog(TYPE_DEBUG, formatLog(TYPE_DEBUG, formatOrMessage), isDetail);
    }

    /**
     * true sets the DEBUG threshold; false sets ERROR, which silences d, i and w but still lets e
     * print.
     */
    private static void setLogConfig(boolean isDebug) {
        config = new LogConfig(isDebug ? TYPE_DEBUG : TYPE_ERROR, LogConfig.LOG_TARGET_CONSOLE, "[%p-%l-%c]-#%t:%m");
    }

    /**
     * The text is not formatted with args; it is printed as a banner, and then each arg is dumped
     * as a separate log call.
     */
    private void logSection(boolean isDetail, final String formatOrMessage, Object... args) {
        if (config.level < TYPE_DEBUG) {
            return;
        }
        printLog(TYPE_DEBUG, "\n\n\n=========== " + formatOrMessage + " ===========\n", isDetail);
        for (Object obj : args) {
            dumpObject(obj);
        }
    }

    /**
     * Parts are joined with no separator, so ("a", "b") logs "[DEBUG]:ab".
     */
    private void logParts(boolean isDetail, final String... args) {
        if (config.level < TYPE_DEBUG) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String str : args) {
            sb.append(str);
        }
        printLog(TYPE_DEBUG, formatLog(TYPE_DEBUG, sb.toString()), isDetail);
    }

    private static void applyDetailMode(boolean enabled) {
        if (enabled) {
            setLogConfig(true);
        }
        detailMode = enabled;
    }

    /**
     * The lock only guards the flag; the lookup itself runs outside it, and a second caller
     * returns at once, possibly before the first call has applied its settings.
     */
    public static void init(Context context) {
        synchronized (Logger.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }
        boolean isDetailDebug;
        DebugConfig debugConfig = readDebugConfig(context, context.getPackageName() + ".ps.tools.debug");
        debugEnabled = debugConfig != null && debugConfig.isValid();

        // debugEnabled is false whenever debugConfig is null, so the short-circuit keeps
        // debugLevel from being read on null.
        isDetailDebug = debugEnabled && TextUtils.equals(debugConfig.debugLevel, "detail");
        detailEnabled = isDetailDebug;
        Log.d("NoahCoreLogger", "init: " + debugEnabled + " " + detailEnabled);
        if (detailEnabled) {
            applyDetailMode(true);
        } else if (debugEnabled) {
            setLogConfig(true);
        }
    }

    /**
     * Takes effect only when init found no valid debug tool or has not yet run; a later init with
     * a valid tool overrides it.
     */
    public static void setDebugDetailMode(boolean enabled) {
        Log.d("NoahCoreLogger", "setDebugDetailMode: " + enabled);
        if (!detailEnabled && !debugEnabled) {
            applyDetailMode(enabled);
        } else {
            Log.d("NoahCoreLogger", "setDebugDetailMode ignore: " + enabled);
        }
    }

    /**
     * Same guard as setDebugDetailMode. Before init, or without the tool, this sets the threshold
     * directly.
     */
    public static void setDebugMode(boolean isDebug) {
        Log.d("NoahCoreLogger", "setDebugMode: " + isDebug);
        if (!detailEnabled && !debugEnabled) {
            setLogConfig(isDebug);
        } else {
            Log.d("NoahCoreLogger", "setDebugMode ignore: " + isDebug);
        }
    }

    public void d(final String formatOrMessage) {
        logMessage(formatOrMessage, false);
    }

    public void d(final String formatOrMessage, Object... args) {
        logSection(false, formatOrMessage, args);
    }

    public void d(final String... args) {
        logParts(false, args);
    }

    /**
     * Needs detailMode on, and then logMessage also requires the DEBUG threshold.
     */
    public void detail(final String formatOrMessage) {
        if (!detailMode) {
            return;
        }
        logMessage(formatOrMessage, true);
    }

    public void detail(final String formatOrMessage, Object... args) {
        if (!detailMode) {
            return;
        }
        logSection(true, formatOrMessage, args);
    }

    public void detail(final String... args) {
        if (!detailMode) {
            return;
        }
        logParts(true, args);
    }

    /**
     * The threshold never drops below ERROR in the configs built here, so error lines print under
     * each of them.
     */
    public void e(final String formatOrMessage) {
        if (config.level < TYPE_ERROR) {
            return;
        }
        printLog(TYPE_ERROR, formatLog(TYPE_ERROR, formatOrMessage), false);
    }

    /**
     * Needs a threshold above WARN, meaning INFO or DEBUG.
     */
    public void i(final String formatOrMessage) {
        if (config.level <= TYPE_WARN) {
            return;
        }

        printLog(TYPE_INFO, formatLog(TYPE_INFO, formatOrMessage), false);
    }

    /**
     * Joins the two strings as "tag: message" in one line under this Logger's own tag.
     */
    public void i(String tag, String message) {
        i(tag + ": " + message);
    }

    /**
     * The full trace is written through a StringWriter and logged at warning level, so it is
     * hidden under the ERROR threshold.
     */
    public void logStackTrace(Throwable t) {
        if (t == null) {
            return;
        }
        StringWriter strWriter = new StringWriter();
        PrintWriter prtWriter = new PrintWriter(strWriter);
        t.printStackTrace(prtWriter);
        prtWriter.flush();
        w(strWriter.toString());
    }

    public void w(final String formatOrMessage) {
        if (config.level < TYPE_WARN) {
            return;
        }

        printLog(TYPE_WARN, formatLog(TYPE_WARN, formatOrMessage), false);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
    }
}
