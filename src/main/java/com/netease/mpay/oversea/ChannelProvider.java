package com.netease.mpay.oversea;

import android.content.Context;

public class ChannelProvider extends SdkConfigService {
    protected ChannelProvider(Context context, String key) {
        super(context, key);
    }

    public static ChannelProvider getInstance(Context context, String key) {
        return new ChannelProvider(context, key);
    }

    public static String getChannel(Context context, String gameId) {
        return getInstance(context, gameId).prefs.getString("channel", "");
    }
}
