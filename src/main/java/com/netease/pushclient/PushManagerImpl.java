/*
 * Holds the push client's shared static state (context, subscriber, project, front flag, niepush
 * mode, subscribe listener) and its work: building the common request body, registering the device
 * id, subscribing, creating notification channels and posting notifications. setRegistrationID and
 * subscribe both start from baseRequest, so regid, project and subscriber in later requests follow
 * the latest registration and subscribe calls. showNotification is what AlarmReceiver and
 * PushClientReceiver call to post a message, applying repeat protection and creating the default
 * channel when it is missing.
 */
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;

import org.json.JSONObject;

/** The push client's state and work: settings, the server, registration, subscription, showing notifications. */
public class PushManagerImpl {
    private static final String TAG = "NGPush_PushManagerImpl";
    public static final String DEFAULT_CHANNEL = "ngpush_default";

    /**
     * The account of the last subscribe, "" until then, and sent with each registration and
     * opened-notification report.
     */
    public static String subscriber = "";
    public static String project = "";
    static Context sContext;
    /**
     * Set through setOnFront; while true, PushClientReceiver drops incoming messages unless forced
     * to show them.
     */
    static boolean sOnFront = false;
    static int sNiepushMode = 1;
    static OnSubscriberListener sSubscriberListener;

    /** The application (of this process), else the context init was given. */
    public static Context getContext() {
        try {
            // Asks the hidden ActivityThread for the current application by reflection; on null or
            // failure it falls back to sContext, which stays null until init.
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            PushLog.e(TAG, "no application context:" + e);
        }
        return sContext;
    }

    /** The push server's base URL: the "server" push setting, else the string resource nxngpush_server. */
    public static String getServer(Context context) {
        String server = PushSetting.getVaule(context, "server");
        if (TextUtils.isEmpty(server)) {
            // getIdentifier returns 0 when the resource is absent, which leaves the server empty.
            int id = context.getResources().getIdentifier("nxngpush_server", "string", context.getPackageName());
            server = id == 0 ? "" : context.getString(id);
        }
        return server;
    }

    public static boolean checkNotifySetting() {
        Context context = getContext();
        // False when there is no context at all.
        return context != null && ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    static JSONObject baseRequest(Context context) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("regid", PushSetting.getVaule(context, "regid"));
        obj.put("project", project);
        obj.put("packageName", context.getPackageName());
        obj.put("platform", "ad");
        obj.put("timezone", UnisdkDeviceUtil.getTimeZone());
        obj.put("sdkversion", PushConstants.SDK_VERSION);
        // Seconds since the epoch, cast to int.
        obj.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        return obj;
    }

    public static void setRegistrationID(Context context, String channel, String regid) {
        // Stored before the upload, so getDevId returns the new id even if the request fails.
        PushSetting.setVaule(context, "regid", regid);
        PushSetting.setVaule(context, "channel", channel);
        try {
            JSONObject obj = baseRequest(context);
            obj.put("channelType", channel);
            obj.put("niepushMode", sNiepushMode);
            obj.put("subscriber", subscriber);
            UploadUtil.post(context, "/register", obj, null);
        } catch (Exception e) {
            PushLog.e(TAG, "setRegistrationID:" + e);
        }
    }

    public static void subscribe(Context context, String account, String alias, final String topic, String product, String ext) {
        // Null account or product are kept as "", so later requests never carry null there.
        subscriber = account == null ? "" : account;
        project = product == null ? "" : product;
        // A final copy for the callback, which reports the alias as it was passed.
        final String fAlias = alias;
        try {
            JSONObject obj = baseRequest(context);
            obj.put("subscriber", subscriber);
            obj.put("alias", alias);
            obj.put("topic", topic);
            obj.put("ext", ext);
            UploadUtil.post(context, "/subscribe", obj, new UploadUtil.Callback() {
                @Override
                public void onResult(int code, String body) {
                    if (sSubscriberListener != null) {
                        // Any code other than 200 is reported as -1; the listener is read when the
                        // result arrives, not when subscribe is called.
                        sSubscriberListener.SubscriberDone(code == 200 ? 0 : -1, topic, fAlias);
                    }
                }
            });
        } catch (Exception e) {
            PushLog.e(TAG, "subscribe:" + e);
        }
    }

    public static void createPushChannel(Context context, String channelId, String channelName, String channelDesc,
                                         String groupId, boolean sound, boolean vibration, boolean light, String soundPath) {
        // Notification channels exist only from Android O on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelDesc);
        if (!TextUtils.isEmpty(groupId)) {
            // The group's display name is its id.
            nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupId));
            channel.setGroup(groupId);
        }
        // sound false silences the channel; sound true with no path keeps the default notification
        // sound.
        if (!sound) {
            channel.setSound(null, null);
        } else if (soundPath != null) {
            channel.setSound(Uri.parse(soundPath), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        channel.enableVibration(vibration);
        channel.enableLights(light);
        nm.createNotificationChannel(channel);
    }

    /** Posts msg in the status bar; a click opens the app with the message in its intent (NotifyMessage.getFrom). */
    public static void showNotification(Context context, NotifyMessage msg) {
        // Repeat protection stores, per notify id, the last time (in seconds) a message was shown
        // and skips one that comes again within the interval. E.g. with an interval of 600, a
        // message shown at 1000 and repeated at 1300 is skipped (300 < 600), while at 1700 it is
        // shown. An empty interval counts as 0, so nothing is skipped, and the time is stored only
        // when the message is actually shown.
        if (PushSetting.getBool(context, "repeatProtect", false)) {
            String key = "shown_" + msg.getNotifyid();
            long now = System.currentTimeMillis() / 1000;
            String last = PushSetting.getVaule(context, key);
            String interval = PushSetting.getVaule(context, "repeatInterval");
            if (!last.isEmpty() && now - Long.parseLong(last) < (interval.isEmpty() ? 0 : Integer.parseInt(interval))) {
                PushLog.i(TAG, "repeat protect, not shown:" + msg);
                return;
            }
            PushSetting.setVaule(context, key, String.valueOf(now));
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default channel is created once, named after the app label, with sound and vibration
        // taken from the settings at that moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(DEFAULT_CHANNEL) == null) {
            createPushChannel(context, DEFAULT_CHANNEL, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                    null, null, PushSetting.getBool(context, "sound", true), PushSetting.getBool(context, "vibrate", false), false, null);
        }
        // A package without a launch activity falls back to a bare intent limited to the package.
        Intent click = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (click == null) {
            click = new Intent().setPackage(context.getPackageName());
        }
        try {
            // If serializing fails, the notification is still posted, only without the message
            // extra.
            click.putExtra(PushConstants.NOTIFY_MESSAGE, msg.writeToJsonString());
        } catch (Exception e) {
            PushLog.e(TAG, "writeToJsonString:" + e);
        }
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notify id as request code keeps a separate PendingIntent, with its own extras, for
        // each message id.
        PendingIntent pi = PendingIntent.getActivity(context, msg.getNotifyid(), click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Icon order: the message's own icon, then the app icon, then the system default.
        int icon = msg.getIcon() != 0 ? msg.getIcon() : context.getApplicationInfo().icon;
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, DEFAULT_CHANNEL) : new Notification.Builder(context);
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getMsg())
                .setContentIntent(pi)
                .setAutoCancel(true);
        // Posting with an id already shown replaces that notification.
        nm.notify(msg.getNotifyid(), b.build());
    }
}
