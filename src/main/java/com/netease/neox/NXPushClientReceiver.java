/*
 * A push receiver that, when a new device id containing oppo arrives, creates a notification
 * channel. The channel's id, name, group name and group id are read from string resources.
 */
package com.netease.neox;

import android.content.Context;

import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

public class NXPushClientReceiver extends PushClientReceiver {

    @Override
    public void onGetNewDevId(Context context, String devId) {
        // The match is case-sensitive, and any other device id does nothing.
        if (devId.contains("oppo")) {
            PushManager.createPushChannel(context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_channel_id), context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_channel_name),
                    context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_group_name), context.getString(com.netease.neox.ngpush.R.string.nxngpush_oppo_group_id),
                    true, true, true, null);
        }
    }
}
