package com.netease.neox;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/** A main channel for the tests while the tree's own (SdkGoogleX) is not in the build. */
public class TestMainChannel extends SdkBase {
    int exits;

    public TestMainChannel(Context context) {
        super(context);
    }

    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    public void exit() {
        exits++;
    }

    public void login() {
    }

    public void logout() {
    }

    public String getLoginSession() {
        return null;
    }

    public String getLoginUid() {
        return null;
    }

    public void checkOrder(OrderInfo info) {
    }

    public void openManager() {
    }

    public void upLoadUserInfo() {
    }

    public String getChannel() {
        return "test_main";
    }

    public String getSDKVersion() {
        return "1.0";
    }

    protected String getUniSDKVersion() {
        return "1.0";
    }
}
