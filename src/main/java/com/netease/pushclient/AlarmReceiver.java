/*
 * Handles a local alarm broadcast: it loads the stored alarm named by the id extra, posts it as a
 * notification on the local channel, and then lets NativePushManager reschedule or forget it.
 */
package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.Crypto;
import com.netease.push.utils.NotifyMessageImpl;
import com.netease.push.utils.PushLog;

import org.json.JSONObject;

/** Shows a local notification of NativePushManager when its alarm fires. */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "NGPush_AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        // A missing id or an alarm removed after it was scheduled leads to a logged warning and no
        // notification.
        JSONObject alarm = id == null ? null : NativePushManager.load(context, id);
        if (alarm == null) {
            PushLog.w(TAG, "alarm gone:" + id);
            return;
        }
        // The notification id is derived from the alarm id, so each firing of the same alarm
        // replaces its earlier notification and shares its repeat-protect key.
        PushManagerImpl.showNotification(context, new NotifyMessageImpl(alarm.optString("title"), alarm.optString("msg"),
                alarm.optString("ext"), Crypto.getUniqueInteger(id), "", "", "local", ""));
        // Runs after showing, so a repeating alarm is scheduled again only once this firing has
        // been posted.
        NativePushManager.fired(context, id, alarm);
    }
}
