package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushLog;

/** The app's receiver of push events (a new device id, a message), broadcast by the push channels. */
public class PushClientReceiver extends BroadcastReceiver {
    private static final String TAG = "NGPush_PushClientReceiver";
    private boolean mForceShowMsgOnFront = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushLog.d(TAG, "onReceive:" + action);
        if (com.netease.inner.pushclient.PushClientReceiver.ACTION_NEW_ID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra("devid"));
        } else if (com.netease.inner.pushclient.PushClientReceiver.ACTION_MESSAGE.equals(action)) {
            try {
                onReceiveNotifyMessage(context, NotifyMessage.readFromJsonString(intent.getStringExtra("message")));
            } catch (Exception e) {
                PushLog.e(TAG, "bad message:" + e);
            }
        }
    }

    public void onGetNewDevId(Context context, String devId) {
    }

    /** Shows the message, unless the app is in front and showing on front is not forced. */
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        if (PushManagerImpl.sOnFront && !mForceShowMsgOnFront) {
            PushLog.i(TAG, "app on front, not shown:" + notifyMessage);
            return;
        }
        PushManagerImpl.showNotification(context, notifyMessage);
    }

    public void setForceShowMsgOnFront(boolean force) {
        mForceShowMsgOnFront = force;
    }
}
