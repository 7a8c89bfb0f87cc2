/*
 * Reports the device's game mode from GameModeUtil to the game. registerGameMode stores in enable
 * whether a mode is available and replies with that boolean; getGameMode replies with the current
 * mode and text. After a registration that found support, every onResume pushes a fresh
 * getGameMode reply unprompted, so registerGameMode must come first for those updates.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.gamemode.GameModeUtil;

import org.json.JSONObject;

public class GameMode implements ExtendFuncManager.ExtendFuncInterface {
    private static final String[] METHODIS = new String[]{
            "registerGameMode",
            "getGameMode"
    };

    /**
     * Holds the result of the latest registerGameMode; a later registration that finds no mode
     * turns the resume updates off again.
     */
    private boolean enable = false;

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context, Object... objects) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context) {
        // The mode is read on each call, registration included, so both methods reflect the state
        // at call time.
        GameModeUtil.Unit gameMode = GameModeUtil.getGameMode(context);
        try {
            if ("registerGameMode".equalsIgnoreCase(methodId)) {
                this.enable = (gameMode != null);
                //只有在支持游戏管家的情况下返回true
                jsonObject.putOpt("result", this.enable);

                jsonObject.putOpt("respMsg", "success");
                jsonObject.putOpt("respCode", 0);
            }else if ("getGameMode".equalsIgnoreCase(methodId)) {
                if(gameMode != null){
                    jsonObject.putOpt("mode", gameMode.mode);
                    jsonObject.putOpt("text", gameMode.text);
                    jsonObject.putOpt("respMsg", "success");
                    jsonObject.putOpt("respCode", 0);
                }else{
                    // Without a mode the reply uses mode 0, text UNSUPPORTED and respCode 1000.
                    jsonObject.putOpt("mode", 0);
                    jsonObject.putOpt("text", "UNSUPPORTED");
                    jsonObject.putOpt("respMsg", "no game mode");
                    jsonObject.putOpt("respCode", 1000);
                }
            }
            // Sent for both method ids; an exception while filling the JSON skips the reply and is
            // only logged.
            base.extendFuncCall(jsonObject.toString());
        } catch (Exception exc) {
            UniSdkUtils.d(GameMode.class.getSimpleName(), "Exception ignore: " + exc.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context) {
    }

    @Override
    public void onResume(SdkBase base, Context context) {
        // If the mode is gone after registration, resume sends nothing rather than an UNSUPPORTED
        // reply.
        if(this.enable){
            try {
                GameModeUtil.Unit gameMode = GameModeUtil.getGameMode(context);
                if(gameMode != null){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("methodId", "getGameMode");
                    jsonObject.putOpt("mode", gameMode.mode);
                    jsonObject.putOpt("text", gameMode.text);
                    jsonObject.putOpt("respMsg", "success");
                    jsonObject.putOpt("respCode", 0);
                    base.extendFuncCall(jsonObject.toString());
                }
            } catch (Exception exc) {
                UniSdkUtils.d(GameMode.class.getSimpleName(), "Exception ignore: " + exc.getMessage());
            }
        }
    }
}
