/*
 * Keeps start times per object identity. mark and markIfNotExist record the current time, and
 * getConsumedMilSec returns the elapsed milliseconds, by default forgetting the mark. Two equal
 * but distinct keys are timed separately, and a key with no mark reads 0.
 */
package com.dev.downloader.utils;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * start times keyed by the object that is timed
 */
public class TimeRecordUtil {
    private static final String TAG = "TimeRecordUtil";
    /**
     * Entries stay until read with remove, so unread marks keep their key objects reachable.
     */
    private static final Map<Object, Long> marks = new IdentityHashMap<>();

    public static synchronized void mark(Object key) {
        marks.put(key, System.currentTimeMillis());
    }

    public static synchronized void markIfNotExist(Object key) {
        if (!marks.containsKey(key)) {
            marks.put(key, System.currentTimeMillis());
        }
    }

    public static long getConsumedMilSec(Object key) {
        return getConsumedMilSec(key, true);
    }

    public static synchronized long getConsumedMilSec(Object key, boolean remove) {
        Long start = remove ? marks.remove(key) : marks.get(key);
        return null == start ? 0L : System.currentTimeMillis() - start;
    }

    /**
     * Reads without removing, so a later getConsumedMilSec still measures from the same start.
     */
    public static void print(Object key) {
        LogUtil.i(TAG, key + " consumed " + getConsumedMilSec(key, false) + "ms");
    }
}
