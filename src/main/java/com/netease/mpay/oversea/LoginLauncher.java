package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * Opens the SDK's screen container (MpayActivity) with a launch type and the caller's data: the intent extras
 * "launch_type" and "data" (a Bundle holding the data under "data"). A launch type is a {@link LoginType} id (that
 * channel's login; {@link #LAUNCH_LOGIN}, the id of UNKNOWN, is the channel page), 20, the guest check, or
 * {@link #LAUNCH_USER_CENTER}, the user centre of the account logged in.
 */
public class LoginLauncher {
    public static final int LAUNCH_LOGIN = 0;
    public static final int LAUNCH_USER_CENTER = 2000;

    public static Intent buildIntent(Activity activity, int launchType, TransmissionData.BaseData data) {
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
        launch(activity, launchType(data), data);
    }

    static int launchType(TransmissionData.LoginData data) {
        return data.getPendingType() != null ? data.getPendingType().getId() : LAUNCH_LOGIN;
    }

    public static void launchForResult(Activity activity, ResultCodes requestCode, TransmissionData.LoginData data) {
        activity.startActivityForResult(buildIntent(activity, launchType(data), data), requestCode.code);
    }
}
