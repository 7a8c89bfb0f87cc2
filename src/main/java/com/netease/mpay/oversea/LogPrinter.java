/*
 * Formats log lines by putting the pid, a level letter, the thread name, the current millis and
 * the message into a pattern; create gives level -1 and flags 0.
 */
package com.netease.mpay.oversea;

/**
 * 日志级别与格式: %p 进程, %l 级别, %c 线程名, %t 时间, %m 内容
 */
public class LogPrinter {
    public final int level;
    public final int flags;
    private final String pattern;

    public LogPrinter(int level, int flags, String pattern) {
        this.level = level;
        this.flags = flags;
        this.pattern = pattern;
    }

    public static LogPrinter create() {
        return new LogPrinter(-1, 0, "[%p-%l-%c]-#%t:%m");
    }

    public String format(int level, String msg) {
        String name = level == -1 ? "E" : level == 0 ? "W" : level == 1 ? "I" : "D";
        // The message goes in last, so placeholders inside it stay as written; a null message
        // prints as null.
        return pattern.replace("%p", String.valueOf(android.os.Process.myPid()))
                .replace("%l", name)
                .replace("%c", Thread.currentThread().getName())
                .replace("%t", String.valueOf(System.currentTimeMillis()))
                .replace("%m", String.valueOf(msg));
    }
}
