/*
 * Runs a foreground service with a minimum-priority notification and, if enabled, a looping audio
 * track. onCreate must reach the foreground first; if that fails the service stops itself and
 * never plays audio. Every exit path ends in stopSelf, and onDestroy frees the player and removes
 * the notification, using settings held in DaemonUtil's static fields.
 */
package com.netease.ntunisdk.kas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

public class DaemonService extends Service {
    private static final String TAG = "DaemonService";
    private MediaPlayer mMediaPlayer = null;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        boolean success = true;
        if (Build.VERSION.SDK_INT >= 18) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                // From API 26 a notification needs a channel, so the channel is registered first
                // and its id passed in.
                builder = new Notification.Builder(this, DaemonUtil.createNotificationChannel(this));
            } else {
                builder = new Notification.Builder(this);
            }
            // Ongoing, so it cannot be swiped away; priority -2 is the minimum. The text is FG_MSG
            // when non-empty, else the unikas_message string; the title formats unikas_title with
            // the app name.
            builder.setOngoing(true).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, ComebackActivity.class), PendingIntent.FLAG_IMMUTABLE)).setPriority(-2).setContentTitle(DaemonUtil.getTextWithAppName(this, "unikas_title")).setContentText(TextUtils.isEmpty(DaemonUtil.FG_MSG) ? DaemonUtil.getText(this, "unikas_message") : DaemonUtil.FG_MSG);
            // getIdentifier returns 0 when no drawable of that name exists, and then the app's own
            // icon is used.
            int rid = getResources().getIdentifier("notificationkit", "drawable", getPackageName());
            if (rid != 0) {
                builder.setSmallIcon(rid);
            } else {
                builder.setSmallIcon(getApplicationInfo().icon);
            }
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setCategory("service");
            }
            success = startMyselfAsForeground(DaemonUtil.NOTICE_ID, builder.build());
        } else {
            // Below API 18 an empty Notification is passed instead.
            Notification notification = new Notification();
            success = startMyselfAsForeground(DaemonUtil.NOTICE_ID, notification);
        }
        if (!success) {
            Log.e(TAG, "startForeground fail, fallback to a normal service which will not keep background mode alive.");
            stopSelf();
            return;
        }
        if (DaemonUtil.isBackgroundAudioOn) {
            try {
                // A missing raw resource gives id 0, and MediaPlayer.create returns null on
                // failure, so playback starts only when a player was built.
                int resId = getResources().getIdentifier("orbit", "raw", getPackageName());
                this.mMediaPlayer = MediaPlayer.create(getApplicationContext(), resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MediaPlayer mediaPlayer = this.mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                this.mMediaPlayer.start();
            }
        }
    }

    /**
     * Catches Throwable, so any error from startForeground becomes false instead of crashing
     * onCreate.
     */
    private boolean startMyselfAsForeground(int id, Notification notification) {
        try {
            startForeground(id, notification);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Only the action STOP_SELF, compared ignoring case, stops the service. Both paths return
        // 2 (START_NOT_STICKY), so the system does not recreate it after killing it.
        if (action == null || !action.equalsIgnoreCase(DaemonUtil.ACTION_STOP_SELF)) {
            return 2;
        }
        stopSelf();
        return 2;
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Drops any queued delayed start so the service is not started again once the task is
        // swiped away.
        DaemonUtil.cancelPendingStart();
        stopSelf();
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        MediaPlayer mediaPlayer = this.mMediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            // The cancel uses the same NOTICE_ID that onCreate passed to startForeground.
            stopForeground(true);
            ((NotificationManager) getSystemService("notification")).cancel(DaemonUtil.NOTICE_ID);
        }
    }

    @Override // android.app.Service
    public void onTimeout(int startId) {
        super.onTimeout(startId);
        Log.e(TAG, "onTimeout:" + startId + "");
        // The time of the timeout goes to shared preferences through DaemonUtil before the service
        // stops.
        DaemonUtil.writeOnTimeout(this);
        stopSelf();
    }

    @Override // android.app.Service
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Log.e(TAG, "onTimeout:" + startId + ", " + fgsType);
        DaemonUtil.writeOnTimeout(this);
        stopSelf();
    }
}
