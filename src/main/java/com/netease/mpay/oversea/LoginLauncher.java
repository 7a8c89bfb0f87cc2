package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * Opens the SDK's screen container (MpayActivity) with a launch type and the caller's data: the intent extras
 * "launch_type" and "data" (a Bundle holding the data under "data").
 */
public class LoginLauncher {
    /** The login: the channel page, the channel login, the account detail and the result to the caller. */
    public static final int LAUNCH_LOGIN = 1;
    public static final int LAUNCH_GUEST_CHECK = 20;

    static Intent buildIntent(Activity activity, int launchType, TransmissionData.BaseData data) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.netease.mpay.oversea.MpayActivity");
        intent.putExtra("launch_type", launchType);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        return intent;
    }

    public static void launch(Activity activity, int launchType, TransmissionData.LoginData data) {
        activity.startActivity(buildIntent(activity, launchType, data));
    }

    public static void launch(Activity activity, TransmissionData.LoginData data) {
        launch(activity, LAUNCH_LOGIN, data);
    }

    public static void launchForResult(Activity activity, ResultCodes requestCode, TransmissionData.LoginData data) {
        activity.startActivityForResult(buildIntent(activity, LAUNCH_LOGIN, data), requestCode.code);
    }
}
