/*
 * Measures how long the app takes to launch and to return from the background, and reports each
 * interval as an int property on the SdkMgr instance. onAttachBaseContext must run first, because
 * it records the attach time, loads the first-launch flag, creates the buffer map and registers
 * the lifecycle observer. The observer counts started activities. The first start after the count
 * falls to zero marks a return to the foreground, and the resume that follows calls
 * onLifecycleResume, which reports either the launch interval or the background interval. Values
 * set before SdkMgr exists are buffered and written by the next successful setPropInt or by
 * rewrite.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashMap;
import java.util.Map;

public class ExtendStartupRecord {

    private static final String TAG = "ExtendStartupRecord";

    /**
     * True only in the process where the stored flag was still missing, which is the first launch
     * after install or after data is cleared.
     */
    private static boolean isFirst;
    private static SharedPreferences sharedPreferences;

    private static final String KEY_IS_FIRST = "IS_FIRST";
    private static final String KEY_FIRST_MS = "FIRST_MS";

    private static final String APP_TIME_INTERVAL_FIRST_LAUNCH_MS = "APP_TIME_INTERVAL_FIRST_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_CURRENT_LAUNCH_MS = "APP_TIME_INTERVAL_CURRENT_LAUNCH_MS";
    private static final String APP_TIME_INTERVAL_BG_TO_FG_MS = "APP_TIME_INTERVAL_BG_TO_FG_MS";

    /**
     * Attach time. While it is nonzero, the launch interval has not yet been reported, and
     * onLifecycleResume resets it to 0 after reporting.
     */
    private static long time1;
    /**
     * Set by onRestart, while time2_2 is set by the first activity start. Both are cleared once a
     * background interval is reported.
     */
    private static long time2_1;
    private static long time2_2;

    static void onAttachBaseContext(Context insContext, Application insApplication) {
        time1 = System.currentTimeMillis();
        Log.i(TAG, "onAttachBaseContext, " + time1);

        insApplication.registerActivityLifecycleCallbacks(new AppObserver());

        sharedPreferences = insContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);

        isFirst = sharedPreferences.getBoolean(KEY_IS_FIRST, true);
        // isFirst already holds the old value, so this process still counts as the first launch
        // even though the flag is now false.
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).apply();

        unsetMap = new HashMap<>();
        Log.i(TAG, "onAttachBaseContext-end, " + (System.currentTimeMillis() - time1));
    }

    /**
     * When SdkMgr is missing, the value is buffered by key, and a later value for the same key
     * replaces the earlier one.
     */
    static void setPropInt(String key, int val) {
        if (null != SdkMgr.getInst()) {
            SdkMgr.getInst().setPropInt(key, val);
            if (null != unsetMap && !unsetMap.isEmpty()) {
                for (Map.Entry<String, Integer> entry : unsetMap.entrySet()) {
                    SdkMgr.getInst().setPropInt(entry.getKey(), entry.getValue());
                }
                unsetMap.clear();
            }

        } else {
            Log.e(TAG, "null == SdkMgr.getInst()");
            unsetMap.put(key, val);
        }
    }

    /**
     * Does not check SdkMgr.getInst(), so callers must call it only once the instance exists.
     */
    static void rewrite() {
        if (null != unsetMap && !unsetMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : unsetMap.entrySet()) {
                SdkMgr.getInst().setPropInt(entry.getKey(), entry.getValue());
            }
            unsetMap.clear();
        }
    }

    static void onLifecycleResume() {
        long curT = System.currentTimeMillis();

        Log.i(TAG, "onLifecycleResume, " + curT);

        // For example, attach at 1000 and resume at 1000 give 0, which the clamp turns into 1 ms.
        if (0 < time1) {
            long time = curT - time1;
            if (1 > time) {
                time = 1;
            }

            time1 = 0;
            // The first launch stores its interval so that later launches can report it again. If
            // it was never stored, firstMs falls back to 0.
            if (isFirst) {
                Log.i(TAG, time + " | " + 0);

                sharedPreferences.edit().putLong(KEY_FIRST_MS, time).apply();
                // The cast to int truncates the long, so intervals above Integer.MAX_VALUE
                // milliseconds wrap.
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) time);
            } else {
                Log.i(TAG, time + " | " + 1);

                long firstMs = sharedPreferences.getLong(KEY_FIRST_MS, 0);
                setPropInt(APP_TIME_INTERVAL_FIRST_LAUNCH_MS, (int) firstMs);
            }

            setPropInt(APP_TIME_INTERVAL_CURRENT_LAUNCH_MS, (int) time);
        } else {
            if (0 < time2_1 || 0 < time2_2) {
                // Prefer the restart time when it is set and not later than the start time
                long bgTime = time2_2;
                // For example, restart at 5000, start at 5200 and resume at 6000 use 5000 and
                // report 1000. With no restart time, the start time 5200 gives 800.
                if (0 < time2_1 && time2_1 <= time2_2) {
                    bgTime = time2_1;
                }

                long time = curT - bgTime;
                if (1 > time) {
                    time = 1;
                }

                // Clearing both times stops a later resume without a new start from reporting the
                // interval again.
                time2_2 = 0;
                time2_1 = 0;

                Log.i(TAG, time + " | " + 2);
                setPropInt(APP_TIME_INTERVAL_BG_TO_FG_MS, (int) time);
            }
        }
    }

    static void onLifecycleStart() {
        time2_2 = System.currentTimeMillis();
        Log.i(TAG, "onLifecycleStart, " + time2_2);
    }

    static void onRestart() {
        time2_1 = System.currentTimeMillis();
        Log.i(TAG, "onRestart, " + time2_1);
    }

    private static HashMap<String, Integer> unsetMap;

    /**
     * Number of activities started but not yet stopped. A move from 0 to 1 marks the app coming to
     * the foreground.
     */
    private static int activityReferences = 0;
    /**
     * While true, start and resume handling is skipped. The next resume always resets it to false.
     */
    private static boolean isActivityChangingConfigurations = false;

    static void setIsActivityChangingConfigurations(boolean isActivityChangingConfigurations) {
        ExtendStartupRecord.isActivityChangingConfigurations = isActivityChangingConfigurations;
    }

    private static class AppObserver implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // A pause and resume without a stop keeps the count at 1, so onLifecycleResume runs
            // but reports nothing once the stored times are 0.
            if (1 == activityReferences && !isActivityChangingConfigurations) {
                onLifecycleResume();
            }
            setIsActivityChangingConfigurations(false);
            Log.i(TAG, "onActivityResumed, " + activityReferences);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (0 == activityReferences && !isActivityChangingConfigurations) {
                onLifecycleStart();
            }
            activityReferences++;
            Log.i(TAG, "onActivityStarted, " + activityReferences);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityReferences--;
            Log.i(TAG, "onActivityStopped, " + activityReferences);
        }
    }
}
