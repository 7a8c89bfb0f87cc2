/*
 * Adds game context to a request and sends it back: the app channel, game id and full user name
 * read from SdkMgr properties, plus executed_methodId. The callback_mode field chooses whether the
 * reply goes to the native side, to the web view, or to both.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * 携带游戏信息参数 回调原生或web
 */
public class GameExtraInfo implements ExtendFuncManager.ExtendFuncInterface {
    private static final String TAG = "GameExtraInfo";

    private static final String[] METHODIS = new String[]{
            "gameContextInfo",
    };

    public GameExtraInfo() {
    }

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context, Object... objects) {

    }

    /**
     * An empty callback_mode or one containing native sends the JSON through base.extendFuncCall;
     * one containing web rewrites methodId to NGWebViewCallbackToWeb and re-enters
     * SdkMgr.ntExtendFunc. A value such as native,web triggers both, and the native reply goes
     * first, so it still carries the caller's methodId.
     */
    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context) {
        //给jsonObject 的参数中增加游戏内信息
        try {
            String callbackMode = jsonObject.optString("callback_mode");
            jsonObject.put("app_channel", SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            jsonObject.put("game_id", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            jsonObject.put("user_name", SdkMgr.getInst().getPropStr("FULL_UIN"));
            jsonObject.put("executed_methodId", "gameContextInfo");

            //拓展到web不会调用返回cp 此处增加回调
            UniSdkUtils.i(TAG, "callback_mode: " + callbackMode);
            UniSdkUtils.i(TAG, "app_channel:  " + SdkMgr.getInst().getPropStr("APP_CHANNEL"));
            UniSdkUtils.i(TAG, "game_id: " + SdkMgr.getInst().getPropStr("JF_GAMEID"));
            UniSdkUtils.i(TAG, "user_name: " + SdkMgr.getInst().getPropStr("FULL_UIN"));
            //不传默认原生回调
            if (TextUtils.isEmpty(callbackMode) || callbackMode.contains("native"))
                base.extendFuncCall(jsonObject.toString());
            // 判断是否回调web
            if (!TextUtils.isEmpty(callbackMode) && callbackMode.contains("web")){
                jsonObject.put("methodId", "NGWebViewCallbackToWeb");
                SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(SdkBase base, Context context) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context) {

    }
}
