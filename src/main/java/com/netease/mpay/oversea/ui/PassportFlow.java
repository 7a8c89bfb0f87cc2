package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.SdkConfig;

/** Binds with a passport: the passport's web login (the data's login type), the result to the data's callback. */
public class PassportFlow extends AuthFlow {
    public PassportFlow(Activity activity, SdkConfig host, TransmissionData.LoginData loginData, FlowCallback callback) {
        super(activity, host, loginData, callback);
    }
}
