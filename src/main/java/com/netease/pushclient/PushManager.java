/*
 * Static entry points for the game: they store settings through PushSetting or fields of
 * PushManagerImpl, and forward the rest of the work to it. Most methods get their context from
 * PushManagerImpl.getContext, which uses the stored init context only when the current application
 * cannot be found, so init belongs first. The sound, vibrate and repeat-protection settings stored
 * here are read later by showNotification, and the opened-notification report starts from the same
 * base request as registration and subscription.
 */
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.netease.inner.pushclient.firebase.PushClient;
import com.netease.push.utils.PushConstants;
import com.netease.push.utils.PushLog;
import com.netease.push.utils.PushSetting;

import org.json.JSONObject;

import java.util.Iterator;

/** NGPush's public API as the game calls it (all static). */
public class PushManager {
    private static final String TAG = "NGPush_PushManager";

    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String msg);
    }

    public static void init(Context context, PushManagerCallback callback) {
        if (context == null) {
            // The callback must not be null; a null context is reported through it rather than
            // thrown.
            callback.onInitFailed("context is null");
            return;
        }
        // Keeps the application context, so no Activity is held by the static field.
        PushManagerImpl.sContext = context.getApplicationContext();
        callback.onInitSuccess();
    }

    public static void setNiepushMode(int mode) {
        // Sent as niepushMode with the next registration.
        PushManagerImpl.sNiepushMode = mode;
    }

    /** Starts the push channel of this build (FCM): its token is registered with the push server. */
    public static void startService() {
        PushClient.registerPush(PushManagerImpl.getContext());
    }

    public static void enableSound(boolean enable) {
        // Read only when the default channel is first created, so on Android O and later a change
        // has no effect once that channel exists.
        PushSetting.setBool(PushManagerImpl.getContext(), "sound", enable);
    }

    public static void enableVibrate(boolean enable) {
        PushSetting.setBool(PushManagerImpl.getContext(), "vibrate", enable);
    }

    public static void enableRepeatProtect(boolean enable) {
        PushSetting.setBool(PushManagerImpl.getContext(), "repeatProtect", enable);
    }

    public static void setRepeatProtectInterval(int seconds) {
        // Stored as text and parsed as seconds by showNotification when repeat protection is on.
        PushSetting.setVaule(PushManagerImpl.getContext(), "repeatInterval", String.valueOf(seconds));
    }

    public static String getDevId() {
        // Empty until a registration id has been stored.
        return PushSetting.getVaule(PushManagerImpl.getContext(), "regid");
    }

    public static void setSubscriberListener(OnSubscriberListener listener) {
        PushManagerImpl.sSubscriberListener = listener;
    }

    public static void subscribe(String account, String alias, String topic, String product, String ext) {
        // Also replaces the subscriber and project used by every later request.
        PushManagerImpl.subscribe(PushManagerImpl.getContext(), account, alias, topic, product, ext);
    }

    public static String getSdkVersion() {
        return PushConstants.SDK_VERSION;
    }

    public static boolean checkNotifySetting() {
        return PushManagerImpl.checkNotifySetting();
    }

    public static void goToNotificationSetting() {
        Context context = PushManagerImpl.getContext();
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Needed because the context may be the application rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setOnFront(boolean onFront) {
        PushManagerImpl.sOnFront = onFront;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs each permission and its result; nothing else reacts here.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            PushLog.d(TAG, "permission " + permissions[i] + " -> " + grantResults[i]);
        }
    }

    public static void reportNotificationOpened(Context context, String reqid) {
        reportNotificationOpened(context, reqid, null);
    }

    /** Tells the push server the notification reqid was opened; ext is a JSON object whose keys join the report. */
    public static void reportNotificationOpened(Context context, String reqid, String ext) {
        try {
            JSONObject obj = PushManagerImpl.baseRequest(context);
            obj.put("eventType", "clickMsg");
            obj.put("reqId", reqid);
            // The account from the last subscribe call, or "" before any.
            obj.put("subscriber", PushManagerImpl.subscriber);
            if (ext != null) {
                // ext must be a JSON object: a key in it overrides a base field of the same name,
                // e.g. "reqId" replaces the given reqid, and text that does not parse drops the
                // whole report with a log entry.
                JSONObject extObj = new JSONObject(ext);
                for (Iterator<String> it = extObj.keys(); it.hasNext(); ) {
                    String k = it.next();
                    obj.put(k, extObj.get(k));
                }
            }
            UploadUtil.SendRequest(obj, context);
        } catch (Exception e) {
            PushLog.e(TAG, "reportNotificationOpened:" + e);
        }
    }

    public static void createPushChannel(String channelId, String channelName, String channelDesc, String groupId,
                                         boolean sound, boolean vibration, boolean light, String soundPath) {
        // Does nothing below Android O.
        PushManagerImpl.createPushChannel(PushManagerImpl.getContext(), channelId, channelName, channelDesc, groupId,
                sound, vibration, light, soundPath);
    }
}
