/*
 * Debounces calls for one second through a lazily created singleton that maps each key to the
 * elapsed-realtime of its last accepted call. lock() keys on the calling method's bare name, so
 * methods with the same name share a window, and clear() forgets all keys.
 */
package com.elravo.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class ApiLock {
    private static ApiLock instance;
    private HashMap<String, Long> lockTimestamps = new HashMap<>();

    private ApiLock() {
    }

    private synchronized static ApiLock getInstance() {
        if (instance == null) {
            instance = new ApiLock();
        }
        return instance;
    }

    /**
     * 以调用方法名为键防震动，1秒内如果多次调用，令其返回true
     *
     * @return 调用方法是否在1秒内被调用过
     */
    public static boolean lock() {
        String methodName = null;
        try {
            // Frame 1 is the method that called lock(); if it can't be read, the name stays null
            // and lock(String) returns false.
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

        // A rejected call does not refresh the timestamp, so the window counts from the last
        // accepted call: accepted at 0 ms, calls at 600 and 999 ms return true, and one at 1000 ms
        // is accepted and starts a new window.
        if (timestamp != null && SystemClock.elapsedRealtime() - timestamp < 1000L) {
            return true;
        } else {
            lockTimestamps.put(code, SystemClock.elapsedRealtime());
        }

        return false;
    }
}
