/*
 * Records the mode each thread was bound with; threads never bound read Mode.Default. Weak keys
 * let an entry go once its thread object is unreachable. Every access is synchronized because
 * WeakHashMap has no locking of its own.
 */
package com.dev.downloader.model;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * the cpu mode each thread is bound to
 */
public class ThreadBoundRecord {
    private static final Map<Thread, GlobalOptions.Mode> records = new WeakHashMap<>();

    public static GlobalOptions.Mode get() {
        return get(Thread.currentThread());
    }

    public static synchronized GlobalOptions.Mode get(Thread thread) {
        GlobalOptions.Mode mode = records.get(thread);
        return null == mode ? GlobalOptions.Mode.Default : mode;
    }

    public static synchronized void bound(GlobalOptions.Mode mode) {
        records.put(Thread.currentThread(), mode);
    }
}
