/*
 * Connects the engine's activity lifecycle to the push SDK and passes opened notifications on to
 * native code. onCreate and onNewIntent pull a NotifyMessage from the launch activity or from a
 * new intent, and onPushNotification may report the open before calling NativeOnNotification.
 * startNGPush must run after onCreate, because it passes the stored activity to PushManager.init.
 * When init succeeds, the callback applies niepush_mode and sets the flag that getPushToken
 * checks. The other public methods pass straight through, to PushManager for settings and to
 * NativePushManager for locally scheduled alarms.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.OnSubscriberListener;
import com.netease.pushclient.PushManager;

import org.json.JSONObject;

public class PluginNGPush extends PluginBase {

    /**
     * Set in onCreate and read by onPushNotification and startNGPush, so neither may run before
     * onCreate.
     */
    private Activity m_context = null;
    /**
     * Becomes true only inside the init success callback, and stays false if init fails.
     */
    private boolean m_is_pushmanager_init = false;
    /**
     * Starts at 1 and is handed to the SDK only when init succeeds.
     */
    private int niepush_mode = 1;

    /**
     * Logs the message and reports the open only when the nxngpush_report_notification resource is
     * true. When the message carries ngpush JSON, the report wraps it as {"ngpush": ...}. Any
     * exception from reporting is logged and swallowed, so the native callback still runs.
     */
    private void onPushNotification(NotifyMessage msg_obj) {
        NXLog.i(0, "new intent title:" + msg_obj.getTitle() + " msg:" + msg_obj.getMsg() + " ext:" + msg_obj.getExt());
        if (m_context.getResources().getBoolean(com.netease.neox.ngpush.R.bool.nxngpush_report_notification)) {
            try {
                if (msg_obj.getNgpushJson() != null) {
                    JSONObject extObj = new JSONObject();
                    extObj.put("ngpush", msg_obj.getNgpushJson());
                    PushManager.reportNotificationOpened(m_context, msg_obj.getReqid(),
                            extObj.toString());
                } else {
                    PushManager.reportNotificationOpened(m_context, msg_obj.getReqid());
                }
            } catch (Exception e) {
                NXLog.logException(e);
            }
        }
        NativeOnNotification(msg_obj.getTitle(), msg_obj.getMsg());
    }

    @Override
    public String getName() {
        return "ngpush";
    }

    @Override
    public void onCreate(Activity act, Bundle savedInstanceState) {
        this.m_context = act;

        try {
            // A null result means the activity was not started from a notification.
            NotifyMessage msg_obj = NotifyMessage.getFrom(this.m_context);
            if (msg_obj != null) {
                onPushNotification(msg_obj);
            }

        } catch (Exception e) {
            NXLog.logException(e);
        }
    }

    @Override
    public void onNewIntent(Activity act, Intent intent) {
        try {
            // Covers a notification tapped while the activity already exists.
            NotifyMessage msg_obj = NotifyMessage.getFrom(intent);
            if (msg_obj != null) {
                onPushNotification(msg_obj);
            }

        } catch (Exception e) {
            NXLog.logException(e);
        }
    }

    @Override
    public void onStart(Activity act) {
        // Tells the SDK the app is in the foreground; onStop clears the flag again.
        PushManager.setOnFront(true);
    }

    @Override
    public void onStop(Activity act) {
        PushManager.setOnFront(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void startNGPush() {
        // Init completes through the callback, so defaults such as sound on and vibration off are
        // applied only once init succeeds.
        PushManager.init(m_context, new PushManager.PushManagerCallback() {

            @Override
            public void onInitSuccess() {
                NXLog.i(0, "onInitSuccess niepush_mode " + niepush_mode);
                PushManager.setNiepushMode(niepush_mode);
                PushManager.startService();
                PushManager.enableSound(true);
                PushManager.enableVibrate(false);
                String devID = PushManager.getDevId();
                // The flag is set here, after the device id can be read, so getPushToken stops
                // returning null from this point.
                m_is_pushmanager_init = true;
                NXLog.i(0, "devId=" + devID);
                PushManager.setSubscriberListener(new OnSubscriberListener() {

                    @Override
                    public void SubscriberDone(int result, String topic, String alias) {
                        NXLog.i(0, "SubscriberDone");
                    }
                });
            }

            @Override
            public void onInitFailed(String msg) {
                NXLog.e("onInitFailed:" + msg);
            }
        });

    }

    public void subscribe(String topic, String alias, String product, String extra,
                          String extra2) {
        NXLog.i(10, "subscribe: " + product + "," + extra);
        // The arguments are passed in a different order than they are received: extra, alias,
        // topic, product, extra2.
        PushManager.subscribe(extra, alias, topic, product, extra2);
    }

    public String getPushToken() {
        if (m_is_pushmanager_init) {
            return PushManager.getDevId();
        } else {
            return null;
        }
    }


    public String getSDKVersion() {
        return PushManager.getSdkVersion();
    }

    public boolean checkNotificationPermit() {
        return PushManager.checkNotifySetting();
    }

    public void openNotificationSetting() {
        PushManager.goToNotificationSetting();
    }

    public void enableVibrate(boolean enable) {
        PushManager.enableVibrate(enable);
    }

    public void enableSound(boolean enable) {
        PushManager.enableSound(enable);
    }

    public void enableRepeatProtect(boolean enable) {
        PushManager.enableRepeatProtect(enable);
    }

    public void setRepeatProtectInterval(int seconds) {
        PushManager.setRepeatProtectInterval(seconds);
    }

    /**
     * Only stores the mode. It takes effect in onInitSuccess, so it must be called before
     * startNGPush succeeds.
     */
    public void setNiepushMode(int mode) {
        niepush_mode = mode;
    }

    public void removePendingNotification(String id) {
        NativePushManager.removeAlarm(id);
    }

    public void removeAllPendingNotifications() {
        NativePushManager.removeAllAlarms();
    }

    public void newNotification(String id, String tag, String content, String ext) {
        NativePushManager.newAlarm(id, tag, content, ext);
    }

    public void startNotification(String id) {
        // A false result is only logged, and the caller gets no indication.
        boolean ret = NativePushManager.startAlarm(id);
        if (!ret) {
            NXLog.e("NativePushManager startAlarm err");
        }
    }

    public void setTime(String id, int hour, int minute, int second, String timezone) {
        NativePushManager.setAlarmTime(id, hour, minute, second, timezone);
    }

    public void setOnceLater(String id, int seconds) {
        NativePushManager.setOnceLater(id, seconds);
    }

    public void setOnceInYear(String id, int year, int month, int day) {
        // The month is taken 1-based and passed 0-based; for example, December (12) is sent as 11.
        NativePushManager.setOnce(id, year, month - 1, day);
    }

    /**
     * 127 is 1+2+4+8+16+32+64, the union of every mask that setWeekRepeat can produce.
     */
    public void setDayRepeat(String id) {
        // all seven weekday bits set
        NativePushManager.setWeekRepeat(id, 127);
    }

    /**
     * Maps day 1..7 to a single bit, 1 << (day-1); for example, day 3 gives mask 4. Any other
     * value leaves mask at 0.
     */
    public void setWeekRepeat(String id, int day) {
        int mask = 0;
        switch (day) {
            case 1:
                mask = 1;
                break;
            case 2:
                mask = 2;
                break;
            case 3:
                mask = 4;
                break;
            case 4:
                mask = 8;
                break;
            case 5:
                mask = 16;
                break;
            case 6:
                mask = 32;
                break;
            case 7:
                mask = 64;
                break;
        }
        NativePushManager.setWeekRepeat(id, mask);
    }

    public void setMonthRepeat(String id, int day) {
        NativePushManager.setMonthRepeat(id, PushConstants.MONTH_DAY(day));
    }

    public void createPushChannel(String channel_id, String channel_name, String channel_desc,
                                  String group_id, boolean sound, boolean vibration,
                                  boolean green_light, String sound_path) {
        // Turns both null and an empty string into null, so the SDK gets null rather than "".
        if (TextUtils.isEmpty(sound_path)) {
            sound_path = null;
        }
        PushManager.createPushChannel(channel_id, channel_name,
                channel_desc, group_id,
                sound, vibration,
                green_light, sound_path);
    }

    /**
     * Implemented in native code and called from onPushNotification with the notification's title
     * and message.
     */
    public static native void NativeOnNotification(String title, String msg);


}
