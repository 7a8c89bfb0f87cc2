/*
 * Starts DaemonService while the app has no started activity and stops it when one starts again.
 * init runs once and needs an Activity on API 23 and up; it creates the main-thread handler, the
 * lifecycle callbacks and the notification channel, then enable registers the callbacks on the
 * Application. KasLc keeps a count of started activities in shared static fields and, when it
 * drops to zero, queues a delayed start that re-checks the count before running. Destroying the
 * activity given to init stops the service and blocks any later start.
 */
package com.netease.ntunisdk.kas;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

public class DaemonUtil {
    static final String ACTION_STOP_SELF = "STOP_SELF";
    private static final String CHANNEL_ID = "orbit-kas";
    private static NotificationChannel channel;
    /**
     * Weak, so holding it does not keep the init Activity alive; enable and disable do nothing
     * once it is cleared.
     */
    private static WeakReference<Context> ctxRef;
    private static KasLc lc;
    private static Handler mainHandler;
    private static Runnable startRunnable;
    private static final String TAG = DaemonUtil.class.getSimpleName();
    /**
     * Serves both as the notification id and as the permission request code.
     */
    public static final int NOTICE_ID = Math.abs(TAG.hashCode());
    /**
     * Starts at 1, so one more stop than starts brings it to 0; for example, a single stop after
     * registration takes it from 1 to 0 and queues a start.
     */
    private static int layerCnt = 1;
    /**
     * True only between a queued start actually running and the next activity start, which then
     * stops the service.
     */
    private static boolean didCallService = false;
    /**
     * Set when the init activity is destroyed; nothing in this class clears it, so no later start
     * runs.
     */
    private static boolean destroyed = false;
    private static boolean enable = false;
    static String FG_MSG = null;
    static boolean isBackgroundAudioOn = true;

    /**
     * Setup runs only while ctxRef is null; a false return leaves it null, so a later call tries
     * again. Once set up, calls only re-enable.
     */
    public static boolean init(Context context) {
        if (ctxRef == null) {
            Log.i(TAG, "init: " + context);
            if (isKasSyncDisabled(context)) {
                Log.w(TAG, "kas sync disabled");
                return false;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (!(context instanceof Activity)) {
                    Log.e(TAG, "your context [" + context + "] is not an Activity instance! backgroundalive will not work");
                    return false;
                }
                ((Activity) context).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, NOTICE_ID);
            }
            ctxRef = new WeakReference<>(context);
            mainHandler = new Handler(Looper.getMainLooper());
            lc = new KasLc();
            createNotificationChannel(context);
        }
        enable();
        return true;
    }

    /**
     * Reads the integer meta-data kas_data_sync, where 128 is GET_META_DATA. Any exception,
     * including missing meta-data, keeps the default 1; only 0 or a negative value disables.
     */
    private static boolean isKasSyncDisabled(Context context) {
        int kas_data_sync = 1;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            kas_data_sync = metaData.getInt("kas_data_sync", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (kas_data_sync > 0) {
            return false;
        }
        return true;
    }

    static void enable() {
        // The enable flag keeps the callbacks from being registered twice.
        if (inited() && !enable && ctxRef.get() != null) {
            Log.i(TAG, "enable");
            registerLc(ctxRef.get());
            enable = true;
        }
    }

    public static void disable() {
        if (inited() && enable && ctxRef.get() != null) {
            Log.i(TAG, "disable");
            unregisterLc(ctxRef.get());
            // Besides unregistering, the service is stopped at once, even if the app is in the
            // background.
            stop(ctxRef.get());
            enable = false;
        }
    }

    public static boolean inited() {
        return ctxRef != null;
    }

    static String createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (channel == null) {
                // Built once with importance NONE and private lock-screen visibility, then
                // registered on each call.
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            }
            NotificationManager nm = (NotificationManager) context.getSystemService("notification");
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
        // Returned on every API level, so callers always get an id to pass to the builder.
        return CHANNEL_ID;
    }

    static int getResId(Context context, String name, String def) {
        return context.getResources().getIdentifier(name, def, context.getPackageName());
    }

    /**
     * Formats the named string with app_name as its argument; for example, "%1$s running" with
     * app_name "Demo" gives "Demo running". A missing app_name becomes "", and a missing field
     * returns "".
     */
    static String getTextWithAppName(Context context, String languageField) {
        int stringName = getResId(context, "app_name", "string");
        String appName = stringName <= 0 ? "" : context.getString(stringName);
        int stringMain = getResId(context, languageField, "string");
        if (stringMain > 0) {
            return context.getString(stringMain, new Object[]{appName});
        }
        return "";
    }

    static String getText(Context context, String languageField) {
        int stringName = getResId(context, languageField, "string");
        return stringName <= 0 ? "" : context.getString(stringName);
    }

    /**
     * startForegroundService is required from API 26, and the service then calls startForeground
     * in onCreate. Any error, including a refused start, is printed and swallowed.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, DaemonService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * stopService ends the service directly; errors are printed and swallowed.
     */
    public static void stop(Context context) {
        try {
            Intent intent = new Intent(context, DaemonService.class);
            intent.setAction(ACTION_STOP_SELF);
            context.stopService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an Application or an Activity context registers; any other context registers nothing.
     */
    private static void registerLc(Context context) {
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(lc);
        } else if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lc);
        }
    }

    private static void unregisterLc(Context context) {
        if (context instanceof Application) {
            ((Application) context).unregisterActivityLifecycleCallbacks(lc);
        } else if (context instanceof Activity) {
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lc);
        }
    }

    public static void setForegroundMessage(String msg) {
        FG_MSG = msg;
    }

    public static void SetBackgroundAudioOn(boolean value) {
        isBackgroundAudioOn = value;
    }

    /**
     * Removes a queued start before it runs and clears the reference, so a repeat call does
     * nothing.
     */
    public static void cancelPendingStart() {
        if (mainHandler != null && startRunnable != null) {
            Log.i(TAG, "cancelPendingStart");
            mainHandler.removeCallbacks(startRunnable);
            startRunnable = null;
        }
    }

    static void writeOnTimeout(Context context) {
        // Mode 0 is private, and apply writes the time asynchronously.
        context.getSharedPreferences("kas_timeout", 0).edit().putLong("last_timestamp", System.currentTimeMillis()).apply();
    }

    private static final class KasLc implements Application.ActivityLifecycleCallbacks {
        /**
         * Chooses the start delay: 200 ms until a start has really happened, 1000 ms after that.
         */
        private boolean first;

        private KasLc() {
            this.first = true;
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStarted(final Activity activity) {
            // Does not cancel a queued start; that runnable re-checks layerCnt and skips the start
            // once the count is above zero.
            DaemonUtil.layerCnt++;
            Log.i(DaemonUtil.TAG, "onActivityStarted(" + DaemonUtil.layerCnt + "), " + activity);
            if (DaemonUtil.didCallService) {
                Log.i(DaemonUtil.TAG, "to stop service");
                DaemonUtil.stop(activity);
                DaemonUtil.didCallService = false;
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityResumed(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityPaused(Activity activity) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityStopped(final Activity activity) {
            DaemonUtil.layerCnt--;
            Log.i(DaemonUtil.TAG, "onActivityStopped(" + DaemonUtil.layerCnt + "), " + activity + ", (" + DaemonUtil.layerCnt + ", " + DaemonUtil.destroyed + ")");
            // For example, with one activity started, stopping it takes the count from 1 to 0 and
            // queues a start; restarting it within the delay brings it back to 1, and the runnable
            // only clears itself.
            if (DaemonUtil.layerCnt <= 0) {
                // Replaces any earlier queued start, so at most one is pending.
                if (DaemonUtil.startRunnable != null) {
                    DaemonUtil.mainHandler.removeCallbacks(DaemonUtil.startRunnable);
                }
                int delay = this.first ? 200 : 1000;
                DaemonUtil.startRunnable = new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        Log.i(DaemonUtil.TAG, "Runnable(" + DaemonUtil.layerCnt + ", " + DaemonUtil.destroyed + ")");
                        // Conditions are checked again when the runnable runs, not when it is
                        // queued, so a restart or a destroy during the delay prevents the start.
                        if (!DaemonUtil.destroyed && DaemonUtil.layerCnt <= 0) {
                            Log.i(DaemonUtil.TAG, "to start service(" + DaemonUtil.layerCnt + ")");
                            DaemonUtil.start(activity);
                            DaemonUtil.didCallService = true;
                            KasLc.this.first = false;
                        }
                        // Cleared whether or not it started the service, so cancelPendingStart has
                        // nothing left to remove.
                        DaemonUtil.startRunnable = null;
                    }
                };
                DaemonUtil.mainHandler.postDelayed(DaemonUtil.startRunnable, delay);
            }
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override // android.app.Application.ActivityLifecycleCallbacks
        public void onActivityDestroyed(Activity activity) {
            Log.i(DaemonUtil.TAG, "onActivityDestroyed: " + activity);
            // Only the activity held in ctxRef counts; destroying any other activity changes
            // nothing.
            if (DaemonUtil.ctxRef != null && DaemonUtil.ctxRef.get() == activity) {
                DaemonUtil.stop(activity);
                DaemonUtil.destroyed = true;
            }
        }
    }
}
