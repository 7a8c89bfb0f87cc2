/*
 * Runs one periodic upload timer per appKey/appName pair, all on one shared scheduler thread.
 * startAlarmTask fires a first tick at once and then one every uploadInterval milliseconds, read
 * from ConfigHolder at that moment. Each tick asks LogManager whether the cache is empty,
 * cancelling the timer if so and uploading otherwise. The held Future is the only per-instance
 * state: while it is non-null both scheduling methods return without acting, and cancelAlarmTask
 * clears it so a later start can schedule again.
 */
package com.netease.mcount.runtime;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AlarmScheduler {
    /**
     * One thread serves every instance, so ticks for different apps run one after another, never
     * in parallel.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private final static Map<String, AlarmScheduler> instances = new ConcurrentHashMap<String, AlarmScheduler>();
    /**
     * The second containsKey check inside the lock stops two racing callers from each creating an
     * instance for the same key.
     */
    public static AlarmScheduler getInstance(String appKey, String appName) {
        String key = CommonUtil.joinKey(appKey, appName);
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    AlarmScheduler instance = new AlarmScheduler(appKey, appName);
                    instances.put(key, instance);
                }
            }
        }
        return instances.get(key);
    }

    private final String appKey;
    private final String appName;
    /**
     * Non-null while a timer is scheduled; set and cleared only inside the synchronized methods.
     */
    private volatile Future<?> alarmFuture;

    private AlarmScheduler(String appKey, String appName) {
        this.appKey = appKey;
        this.appName = appName;
    }


    private synchronized void scheduleAlarmTask(final Context context, long delayMills) {
        if (alarmFuture != null) {
            return;
        }

        CommonUtil.log(appKey, appName, "scheduleAlarmTask is called! ");
        try {
            alarmFuture = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onAlarmTick(context);
                }
            }, delayMills, delayMills, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            CommonUtil.logException(t);
        }
    }

    private void onAlarmTick(Context context) {
        // Re-read on each tick, but it only takes effect if scheduleAlarmTask finds no timer held,
        // such as after a concurrent cancel.
        long uploadInterval = ConfigHolder.getInstance(appKey, appName).loadConfig(context).uploadInterval;
        if (LogManager.isCacheEmpty(context, appKey, appName)) {
            AlarmScheduler.getInstance(appKey, appName).cancelAlarmTask(context);
        } else {
            LogManager.uploadLogs(context, appKey, appName);
            AlarmScheduler.getInstance(appKey, appName).scheduleAlarmTask(context, uploadInterval);
        }
    }

    public synchronized void startAlarmTask(final Context context) {
        if (alarmFuture != null) {
            return;
        }
        // 启动定时任务，每uploadInterval时间触发一次
        CommonUtil.log(appKey, appName, "startAlarmTask is called! ");
        try {
            // The period is fixed here, so later config changes don't alter it until the timer is
            // cancelled and started again.
            long uploadInterval = ConfigHolder.getInstance(appKey, appName).loadConfig(context).uploadInterval;
            alarmFuture = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onAlarmTick(context);
                }
            }, 0, uploadInterval, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            CommonUtil.logException(t);
        }
    }

    public synchronized void cancelAlarmTask(Context context) {
        CommonUtil.log(appKey, appName, "cancelAlarmTask is called! ");
        try {
            if (alarmFuture != null) {
                // cancel(true) may interrupt a tick that is mid-upload; clearing the field lets
                // startAlarmTask schedule afresh.
                alarmFuture.cancel(true);
                alarmFuture = null;
            }
        } catch (Throwable t) {
            CommonUtil.logException(t);
        }
    }

}
