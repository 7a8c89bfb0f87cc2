/*
 * Handles push events. When a new device id containing "oppo" arrives, it creates a notification
 * channel. For every incoming notification it swaps in an app drawable as the icon and enables
 * forced display while the app is in front, then hands the message to the base receiver.
 */
package com.netease.onmyoji;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

public class G37PushClientReceiver extends PushClientReceiver {
    @Override
    public void onGetNewDevId(Context context, String newDevId) {
        // The channel id and name and the group id and name all come from the push library's
        // string resources, so they are changed there rather than here.
        if (newDevId.contains("oppo")) {
            // 创建oppo通知频道
            String NX_OPPO_GROUP_ID = context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_group_id);
            String NX_OPPO_GROUP_NAME = context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_group_name);
            String NX_OPPO_CHANNEL_ID = context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_channel_id);
            String NX_OPPO_CHANNEL_NAME = context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_channel_name);
            PushManager.createPushChannel(NX_OPPO_CHANNEL_ID, NX_OPPO_CHANNEL_NAME,
                    NX_OPPO_GROUP_NAME, NX_OPPO_GROUP_ID,
                    true, true, true, null
            );
        }
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i("g37 push", "g37 onReceiveNotifyMessage");
        Log.d("g37 push", "g37 notifyMessage="+notifyMessage);
        // hook 通知栏图标
        int iconId = context.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", context.getPackageName());
        notifyMessage.setIcon(iconId);

        // 强制前台显示
        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(context, notifyMessage);

    }
}
