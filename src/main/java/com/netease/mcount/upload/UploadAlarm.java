/*
 * Drives periodic upload of cached logs on one shared scheduler thread. startAlarmTask runs a tick
 * at once and then one every uploadInterval milliseconds. Each tick cancels the task when the
 * cache is empty and otherwise uploads pending logs. Only one task is held at a time: start and
 * schedule return early while alarmTask is set, and cancelAlarmTask clears it so a later start can
 * schedule again. The instance lock guards alarmTask across these calls.
 */
package com.netease.mcount.upload;

import android.content.Context;

import com.netease.mcount.DRPFAgent;
import com.netease.mcount.util.CommonUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UploadAlarm {
    /**
     * A single thread runs every tick, so fixed-rate runs never overlap; a slow upload delays the
     * next tick instead.
     */
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private static volatile UploadAlarm instance = null;

    private volatile Future<?> alarmTask = null;

    public static UploadAlarm getInstance() {
        if (instance == null) {
            synchronized (UploadAlarm.class) {
                if (instance == null) {
                    instance = new UploadAlarm();
                }
            }
        }
        return instance;
    }

    private synchronized void scheduleAlarmTask(final Context context, final long interval) {
        if (alarmTask != null)
            return;

        CommonUtil.log("DRPFAlarmer: scheduleAlarmTask is called! ");
        try {
            alarmTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    runAlarmTick(context);
                }
            }, interval, interval, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            CommonUtil.logException(e);
        }
    }

    private void runAlarmTick(Context context) {
        // Read from the current config for the scheduleAlarmTask call below. That call returns at
        // once while alarmTask is still set, so the running schedule keeps its original period.
        long interval = DRPFAgent.getInst().getConfig().uploadInterval;
        boolean isEmpty = EventUploader.isCacheEmpty(context);
        if (isEmpty) {
            // Clearing alarmTask here lets the next startAlarmTask create a fresh schedule.
            getInstance().cancelAlarmTask(context);
        } else {
            //notify the event controller to send pending logs.
            EventUploader.uploadPendingLogs(context);
            //reschedule the next alarm.
            getInstance().scheduleAlarmTask(context, interval);
        }
    }

    public synchronized void startAlarmTask(final Context context) {
        if (alarmTask != null)
            return;

        CommonUtil.log("DRPFAlarmer: startAlarmTask is called! ");
        try {
            UploadConfig config = DRPFAgent.getInst().getConfig();
            // Captured once; a later config change does not alter the running schedule until it is
            // cancelled and started again.
            final long interval = config.uploadInterval;

            alarmTask = scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    runAlarmTick(context);
                }
            }, 0, interval, TimeUnit.MILLISECONDS);
        } catch (Throwable e) {
            CommonUtil.logException(e);
        }
    }

    public synchronized void cancelAlarmTask(Context context) {
        CommonUtil.log("DRPFAlarmer: cancelAlarmTask is called! ");

        try {
            if (alarmTask != null) {
                // cancel(true) may interrupt a tick that is in the middle of an upload.
                alarmTask.cancel(true);
                alarmTask = null;
            }
        } catch (Throwable e) {
            CommonUtil.logException(e);
        }
    }
}
