package com.netease.inner.pushclient;

import android.content.Context;

import com.netease.pushclient.PushManagerImpl;

/** The channels' side of the push client: they hand it the id their push service gave. */
public class PushManager {
    private static final PushManager sInstance = new PushManager();

    public static PushManager getInstance() {
        return sInstance;
    }

    public void setRegistrationID(Context context, String channel, String regid) {
        PushManagerImpl.setRegistrationID(context, channel, regid);
    }
}
