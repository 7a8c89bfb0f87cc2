package com.netease.neox;

import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;

/** A second channel a test puts beside the real ones: records what reaches it. */
public class TestChannel extends SdkBase {
    /**
     * Incremented on each exit() call, so 1 means the channel was reached once.
     */
    public int exits;
    /**
     * The last order passed to checkOrder. It stays null until one arrives.
     */
    public OrderInfo checked;

    public TestChannel(Context context) {
        super(context);
    }

    /**
     * Reports success (code 0) at once, on the calling thread.
     */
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
        checked = info;
    }

    public void openManager() {
    }

    public void upLoadUserInfo() {
    }

    /**
     * Matches the "test" key the tests use when putting this channel into the instance map.
     */
    public String getChannel() {
        return "test";
    }

    public String getSDKVersion() {
        return "1.0";
    }

    protected String getUniSDKVersion() {
        return "1.0";
    }
}
