package com.netease.mpay.oversea;

import android.content.Context;

public class WindowHelper {
    public static String getDeviceId(Context context) {
        return context == null ? null : DeviceIdUtil.getDeviceId(context, SdkContext.getInstance().getGameId());
    }
}
