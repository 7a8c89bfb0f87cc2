/*
 * Forwards log uploads to a "messengerKit" SDK instance, looked up by name in the SDK manager's
 * instance map. The lookup happens in check(), which stores the found instance in obj. action()
 * therefore stays a silent no-op until ready() has been called at least once and found the kit.
 */
package com.dev.downloader.plugin;

import android.text.TextUtils;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;

public class Messenger extends Plugin {

    /**
     * Held as Object and cast to SdkBase at use; it stays null until check() finds the kit.
     */
    private Object obj;
    private Messenger() {
    }

    private static Messenger instance = null;

    public static Messenger getInstance() {
        if (instance == null) {
            instance = new Messenger();
        }
        return instance;
    }

    @Override
    protected void check() {
        try {
            SdkBase messengerKit = (SdkBase) ((SdkBase) SdkMgr.getInst()).getSdkInstMap().get("messengerKit");
            if (messengerKit != null) {
                obj = messengerKit;
                state = PluginState.Ready;
            } else {
                state = PluginState.NotReady;
            }
        } catch (Throwable t) {
            LogUtil.i("Messenger", "check: " + t);
            state = PluginState.NotReady;
        }
    }

    public void action(String url, String formData) {
        // A null or empty url or formData drops the post without logging. Errors while building
        // the JSON or calling the kit are logged and swallowed below.
        if (obj == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(formData)) {
            return;
        }
        try {
            JSONObject cus = new JSONObject();
            cus.putOpt("methodId", "MessengerPostData");
            cus.putOpt("channel", "messengerKit");
            cus.putOpt("source", "Orbit");
            cus.putOpt("logurl", url);
            cus.putOpt("log", formData);
            cus.putOpt("cached", 1); // 是否使用log采集服务的缓存, 0 不使用, 1 使用
            cus.putOpt("realtime", 0); // 是否实时上报, 0 不是, 1 是
            ((SdkBase) obj).extendFunc(cus.toString());
        } catch (Throwable t) {
            LogUtil.i("Messenger", "action: " + t);
        }
    }

}
