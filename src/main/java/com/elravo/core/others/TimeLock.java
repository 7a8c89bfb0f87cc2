/*
 * Debounces calls over 50 ms through a lazily created singleton that maps keys to the
 * elapsed-realtime of their last accepted call. lock() keys on the calling method's bare name, and
 * clear() empties the map.
 */
package com.elravo.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class TimeLock {

    private static TimeLock instance;
    private HashMap<String, Long> lockTimestamps = new HashMap<>();

    private TimeLock() {
    }

    private synchronized static TimeLock getInstance() {
        if (instance == null) {
            instance = new TimeLock();
        }
        return instance;
    }

    /**
     * 以调用方法名为键防抖动，50ms内如果多次调用，令其返回true
     *
     * @return 调用方法是否在50ms内被调用过
     */
    public static boolean lock() {
        String methodName = null;
        try {
            // Frame 1 is the caller of lock(); if it can't be read, the null name makes
            // lock(String) return false.
            methodName = new Exception().getStackTrace()[1].getMethodName();
        } catch (Throwable e) {
        }
        return getInstance().lock(methodName);
    }

    public static void clear() {
        getInstance().iClear();
    }

    public synchronized void iClear() {
        if (lockTimestamps != null) {
            lockTimestamps.clear();
        } else {
            lockTimestamps = new HashMap<String, Long>();
        }
    }

    public synchronized boolean lock(String code) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        Long timestamp = lockTimestamps.get(code);

        // Rejected calls keep the old timestamp: accepted at 0 ms, a call at 49 ms returns true,
        // and one at 50 ms is accepted.
        if (timestamp != null && SystemClock.elapsedRealtime() - timestamp < 50L) {
            return true;
        } else {
            lockTimestamps.put(code, SystemClock.elapsedRealtime());
        }

        return false;
    }
}
