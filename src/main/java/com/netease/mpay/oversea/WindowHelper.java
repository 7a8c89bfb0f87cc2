package com.netease.mpay.oversea;

import android.content.Context;
import android.view.View;
import android.view.Window;

public class WindowHelper {
    public static String getDeviceId(Context context) {
        return context == null ? null : DeviceIdUtil.getDeviceId(context, SdkContext.getInstance().getGameId());
    }

    /** the SDK's screens run full screen: the system bars stay hidden until swiped in */
    public static void configureWindow(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
