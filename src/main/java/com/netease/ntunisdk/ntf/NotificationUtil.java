/*
 * Shows one ongoing progress notification from static shared state. init stores the context
 * weakly, fetches the NotificationManager, asks for POST_NOTIFICATIONS on API 23 and above, and
 * registers the channel. update builds a single Notification.Builder on first use and reposts it
 * under NOTICE_ID. dismiss cancels it. update and dismiss log an error and return if init has not
 * run first.
 */
package com.netease.ntunisdk.ntf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.ntunisdk.kas.ComebackActivity;

import java.lang.ref.WeakReference;

public class NotificationUtil {
    public static final int NOTICE_ID;
    private static final String TAG = NotificationUtil.class.getSimpleName();
    private static WeakReference<Context> ctxRef;

    private static NotificationManager manager;
    private static NotificationChannel channel;
    private static Notification.Builder builder;
    private static final String CHANNEL_ID = "orbit-ntf";

    static {
        // The absolute value of the class-name hash serves as both the notification id and the
        // permission request code.
        NOTICE_ID = Math.abs(TAG.hashCode());
    }

    public static void init(Context ctx) {
        // Only the first call takes effect, so a later call with a different context is ignored
        // even if the stored reference has since been cleared.
        if (ctxRef != null) {
            return;
        }

        ctxRef = new WeakReference<>(ctx);
        manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above the context must be an Activity, or this cast throws
            // ClassCastException.
            Activity act = (Activity)ctx;
            String permissions[] = new String[1];
            permissions[0] = "android.permission.POST_NOTIFICATIONS";
            act.requestPermissions(permissions, NOTICE_ID);
        }
        createNotificationChannel(ctx);
    }

    public static boolean inited() {
        return ctxRef != null;
    }

    /**
     * The channel is created once and cached. The id is returned even below Android O, where no
     * channel is made and the id goes unused.
     */
    static String createNotificationChannel(Context ctx) {
        if (channel == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                manager.createNotificationChannel(channel);
            }
        }
        return CHANNEL_ID;
    }

    public static void update(String title, String message, int progress) {
        if (!inited()) {
            Log.e(TAG, "update but not inited");
            return;
        }

        Context ctx = ctxRef.get();
        // The builder is created once and reused, so each update changes the same notification.
        // setOnlyAlertOnce keeps the updates after the first one from alerting again.
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new Notification.Builder(ctx, createNotificationChannel(ctx));
            } else {
                builder = new Notification.Builder(ctx);
            }
            int flags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags = PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(
                    ctx,
                    0,
                    new Intent(ctx, ComebackActivity.class),
                    flags
            )).setOngoing(true)
                .setOnlyAlertOnce(true)
                .setDefaults(8)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setSmallIcon(ctx.getApplicationInfo().icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(Notification.CATEGORY_PROGRESS);
            }
        }
        builder.setContentTitle(title).setContentText(message);
        // Clamps into the 0–100 range that setProgress uses as its maximum: for example, 150
        // becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, progress));
        builder.setProgress(100, progress, false);
        // Posting with the fixed NOTICE_ID replaces the earlier notification instead of adding a
        // new one.
        manager.notify(NOTICE_ID, builder.build());
    }

    public static void dismiss() {
        if (!inited()) {
            Log.e(TAG, "dismiss but not inited");
            return;
        }

        manager.cancel(NOTICE_ID);
    }
}
