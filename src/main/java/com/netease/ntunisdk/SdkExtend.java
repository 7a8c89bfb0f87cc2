/*
 * Acts as the in-SDK "extend" channel. At init it wires itself into ExtendFuncManager, HotspotInfo
 * and NetworkCardInfo, then reports init finished with code 0 in the same call. JSON calls
 * arriving through extendFunc are filtered by their optional "channel" field and handed to
 * ExtendFuncManager together with this instance and the context. The same manager also receives
 * resume and activity results. Login is local only: it stores fixed UIN and SESSION values and
 * reports success at once, while the other account, pay and share hooks do nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.extend.ExtendFuncManager;
import com.netease.ntunisdk.extend.HotspotInfo;
import com.netease.ntunisdk.extend.NetworkCardInfo;
import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扩展渠道，SDK内部实现
 */
@SuppressWarnings("unused")
public class SdkExtend extends SdkBase {

    private static final String CHANNEL = "extend";
    private static final String TAG = "SdkExtend";

    private static final String SDK_VERSION = "1.2.3";

    public SdkExtend(Context context) {
        super(context);

        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        setFeature("FEATURE_HAS_SHARE", true);

        UniSdkUtils.d(TAG, "init...");
        // ExtendFuncManager receives this instance first, then the hotspot receiver is registered
        // on myCtx and NetworkCardInfo keeps this instance; only after all three does the listener
        // get code 0.
        ExtendFuncManager.getInstance().init(this);
        HotspotInfo.getInstance().registerReceiver(myCtx);
        NetworkCardInfo.getInstance().setSdkExtend(this);

        listener.finishInit(0);
    }

    @Override
    public void login() {
        // Login never contacts a server: UIN and SESSION become fixed strings, the login state is
        // set to 1 and loginDone(0) is reported in the same call.
        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void share(ShareInfo share_info) {
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public String getLoginSession() {
        // Without a login the session is the literal "not_login", while getLoginUid below returns
        // an empty string instead.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void logout() {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void sdkOnResume() {
        // The startup record is rewritten before ExtendFuncManager's resume handling runs.
        ExtendStartupRecord.rewrite();
        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    @Override
    public void sdkOnRestart() {
        ExtendStartupRecord.onRestart();
    }

    @Override
    public void extendFunc(String jsonObjectStr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonObjectStr);
        // Declared outside the try so the catch block can tell whether a channel was read; it
        // stays empty when the JSON itself fails to parse, and then no error reply is sent.
        String channel = "";

        try {
            JSONObject jObject = new JSONObject(jsonObjectStr);
            String methodId = jObject.optString("methodId");

            channel = jObject.optString("channel");
            // A blank channel means the call is for any channel; a non-blank one must equal
            // "extend" ignoring case, so "EXTEND" is handled while "google" is dropped here with
            // no reply.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            ExtendFuncManager.getInstance().extendFunc(methodId, jObject, this, myCtx);

        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // An error reply goes out only for a call that named this channel: the original JSON
            // is parsed again, respCode and respMsg from ExtendCode.UNKNOWN_ERROR are added, and
            // the result is sent through extendFuncCall.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject errObject = new JSONObject(jsonObjectStr);
                    errObject.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    errObject.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(errObject.toString());
                } catch (JSONException ce) {
                    UniSdkUtils.d(TAG, "Exception: " + ce.getMessage());
                }
            }
        }
    }

    @Override
    public void extendFunc(String jsonObjectStr, Object... args) {
        // Same flow as the single-argument extendFunc, except the extra args are logged and passed
        // on unchanged to ExtendFuncManager.
        UniSdkUtils.i(TAG, "extendFunc: " + jsonObjectStr + ", " + Arrays.toString(args));
        String channel = "";

        try {
            JSONObject jObject = new JSONObject(jsonObjectStr);
            String methodId = jObject.optString("methodId");

            channel = jObject.optString("channel");
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }

            ExtendFuncManager.getInstance().extendFunc(methodId, jObject, this, myCtx, args);

        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject errObject = new JSONObject(jsonObjectStr);
                    errObject.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    errObject.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(errObject.toString());
                } catch (JSONException ce) {
                    UniSdkUtils.d(TAG, "Exception: " + ce.getMessage());
                }
            }
        }
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Share channel 308 maps to this channel's name, "extend"; every other share channel gets
        // an empty string.
        if (shareInfo.getShareChannel() == 308) {
            return getChannel();
        }
        return "";
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
    }

    @Override
    public void sdkOnCreate(Bundle savedInstanceState) {
        // The module manager gets the context before onCreate receives the saved state, and
        // LogModule debug output is switched on every time this runs.
        ModulesManager.getInst().init(this.myCtx);
        ModulesManager.getInst().onCreate(savedInstanceState);
        LogModule.isDebug = true;
    }
}
