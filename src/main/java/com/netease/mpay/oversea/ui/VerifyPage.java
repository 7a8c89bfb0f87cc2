package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.LoginLauncher;

/** Opens a web page (terms, verification) in the SDK's screen container. */
public class VerifyPage {
    public static void open(Activity activity, TransmissionData.VerifyWebData data) {
        activity.startActivity(LoginLauncher.buildIntent(activity, LoginLauncher.LAUNCH_WEB, data));
    }
}
