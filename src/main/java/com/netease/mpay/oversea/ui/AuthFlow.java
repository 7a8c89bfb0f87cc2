package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.LoginLauncher;
import com.netease.mpay.oversea.PageItem;
import com.netease.mpay.oversea.SdkConfig;

/** Binds (or logs in) with the email channel: its login screen, the result to the data's callback. */
public class AuthFlow {
    protected final Activity activity;
    protected final SdkConfig host;
    protected final TransmissionData.LoginData loginData;
    protected final FlowCallback callback;

    public AuthFlow(Activity activity, SdkConfig host, TransmissionData.LoginData loginData, FlowCallback callback) {
        this.activity = activity;
        this.host = host;
        this.loginData = loginData;
        this.callback = callback.attach(loginData);
    }

    public void start() {
        LoginLauncher.launch(activity, loginData);
    }

    /** Starts with a page of the screen kept to come back to (e.g. the bind page during a password reset). */
    public void startWith(PageItem state) {
        if (state != null && host != null) {
            host.push(state);
        }
        start();
    }
}
