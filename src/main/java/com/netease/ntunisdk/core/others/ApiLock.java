/*
 * Throttles repeated calls per caller. lock() keys a shared map by the calling method's name and
 * reports true when that key was taken less than 1000 ms ago, and clear() frees every key.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class ApiLock {
    private static ApiLock instance;

    private HashMap<String, Long> lockTimes = new HashMap<>();

    private ApiLock() {
    }

    private static synchronized ApiLock getInstance() {
        if (instance == null) {
            instance = new ApiLock();
        }
        return instance;
    }

    public static void clear() {
        getInstance().iClear();
    }

    public static boolean lock() {
        String ApiName = null;
        try {
            // Frame 0 is lock() itself, so frame 1 names its caller; methods with the same name in
            // different classes share one key.
            ApiName = new Exception().getStackTrace()[1].getMethodName();
        } catch (Throwable e) {
        }
        return getInstance().lock(ApiName);
    }

    public synchronized void iClear() {
        if (lockTimes != null)
            lockTimes.clear();
        else
            lockTimes = new HashMap<>();
    }

    public synchronized boolean lock(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Long lastTime = lockTimes.get(key);
        // Example: with the key stored at 5000 ms, a call at 5600 gives 600 < 1000, so it returns
        // true and keeps the old time; a call at 6000 stores a new time and returns false.
        if (lastTime != null && SystemClock.elapsedRealtime() - lastTime < 1000) {
            return true;
        } else {
            lockTimes.put(key, SystemClock.elapsedRealtime());
            return false;
        }
    }
}
