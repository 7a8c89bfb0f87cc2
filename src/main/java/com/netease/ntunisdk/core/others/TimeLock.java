/*
 * Same per-caller throttle as ApiLock but with a 50 ms window. lock() keys a shared map by the
 * calling method's name and returns true while that key was taken under 50 ms ago, and clear()
 * frees every key.
 */
package com.netease.ntunisdk.core.others;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;

public class TimeLock {

    private static TimeLock instance;

    private HashMap<String, Long> lockTimes = new HashMap<>();

    private TimeLock(){

    }

    private static synchronized TimeLock getInstance() {
        if(instance == null) {

            instance = new TimeLock();
        }
        return instance;
    }

    public static void clear(){
        getInstance().iClear();
    }

    public static boolean lock(){
        String ApiName = null;
        try{
            // Frame 0 is lock() itself, so frame 1 names its caller; if the name cannot be read,
            // the key stays null and lock(String) returns false.
            ApiName = new Exception().getStackTrace()[1].getMethodName() ;
        }catch (Throwable e){
        }
        return getInstance().lock(ApiName);
    }

    public synchronized void iClear(){
        if(lockTimes != null)
            lockTimes.clear();
        else
            lockTimes = new HashMap<String, Long>();
    }

    public synchronized boolean lock(String key){
        if(TextUtils.isEmpty(key)) return false;
        Long lastTime = lockTimes.get(key);
        // Example: with the key stored at 1000 ms, a call at 1030 returns true and keeps the old
        // time; a call at 1050 stores 1050 and returns false.
        if(lastTime != null && SystemClock.elapsedRealtime() - lastTime < 50){
            return true;
        }else{
            lockTimes.put(key, SystemClock.elapsedRealtime());
            return false;
        }
    }
}
