/*
 * Common base for a main channel and its sub-channels. The game calls the nt methods on the main
 * instance, which runs its own hook and then each sub-channel's, in sdkInstMap order. Channels
 * report results through the Done and Finished methods, which log them and pass them to the
 * callbacks the game registered. Those callbacks are static and shared by all instances.
 * Properties live per instance as strings, with features and the login state stored as 1 or 0 in
 * the same map.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.callback.ExtendFuncCallback;
import com.netease.ntunisdk.base.callback.LoginCallback;
import com.netease.ntunisdk.base.callback.LogoutCallback;
import com.netease.ntunisdk.base.callback.OrderCallback;
import com.netease.ntunisdk.base.callback.ShareCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 渠道基类: 主渠道与二级渠道都继承它
 */
public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";

    // 游戏设置的回调, 主渠道与二级渠道共用
    private static LoginCallback loginCallback;
    private static LogoutCallback logoutCallback;
    private static OrderCallback orderCallback;
    private static ShareCallback shareCallback;
    private static ExtendFuncCallback extendFuncCallback;

    protected Context myCtx;
    /**
     * A LinkedHashMap, so sub-channels are visited in insertion order. Keys are channel names, as
     * the lookup in getSDKVersion(String) shows.
     */
    protected HashMap<String, SdkBase> sdkInstMap = new LinkedHashMap<>();

    // 属性与特性同一存储: 特性 k 即属性 k = 1/0
    private final HashMap<String, String> props = new HashMap<>();

    public SdkBase(Context context) {
        myCtx = context;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void logout();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void checkOrder(OrderInfo info);

    public abstract void openManager();

    public abstract void upLoadUserInfo();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public void share(ShareInfo shareInfo) {
    }

    public void exit() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnResume() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnCreate(Bundle savedInstanceState) {
    }

    public void extendFunc(String jsonObjectStr) {
    }

    public void extendFunc(String jsonObjectStr, Object... args) {
    }

    public void setDebugMode(boolean mode) {
        // Writes a static flag, so it switches debug logging for every channel at once.
        UniSdkUtils.isDebug = mode;
    }

    protected void gameLoginSuccess() {
    }

    protected String specialShareChannel(ShareInfo shareInfo) {
        return "";
    }

    public void updateRank(String rankId, double score) {
    }

    public void displayLeaderboard(String rankId) {
    }

    public void updateAchievement(String achievementId, int step) {
    }

    public void displayAchievement() {
    }

    public void updateEvent(String eventId, int incrementAmount) {
    }

    public void queryFriendList() {
    }

    public void queryFriendListInGame() {
    }

    public void queryAvailablesInvitees() {
    }

    public void queryMyAccount() {
    }

    // ---- 游戏调用 ----

    public void ntExtendFunc(String jsonObjectStr) {
        // Only one level deep: sub-channels get extendFunc directly, not their own ntExtendFunc,
        // so their own sub-maps are not walked.
        extendFunc(jsonObjectStr);
        for (SdkBase sdk : sdkInstMap.values()) {
            sdk.extendFunc(jsonObjectStr);
        }
    }

    public void ntExtendFunc(String jsonObjectStr, Object... args) {
        extendFunc(jsonObjectStr, args);
        for (SdkBase sdk : sdkInstMap.values()) {
            sdk.extendFunc(jsonObjectStr, args);
        }
    }

    public void ntGameLoginSuccess() {
        gameLoginSuccess();
        for (SdkBase sdk : sdkInstMap.values()) {
            sdk.gameLoginSuccess();
        }
    }

    /**
     * Any instance's setter replaces the callback for all instances. Null stops the matching
     * results from reaching the game, though they are still logged.
     */
    public void setLoginCallback(LoginCallback callback) {
        loginCallback = callback;
    }

    public void setLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setOrderCallback(OrderCallback callback) {
        orderCallback = callback;
    }

    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }

    public void setExtendFuncCallback(ExtendFuncCallback callback) {
        extendFuncCallback = callback;
    }

    /**
     * Returns the live map, so changes made by a caller affect which sub-channels later calls
     * reach.
     */
    public HashMap<String, SdkBase> getSdkInstMap() {
        return sdkInstMap;
    }

    public String getAppChannel() {
        // When the APP_CHANNEL property is set, it overrides the channel name.
        return getPropStr("APP_CHANNEL", getChannel());
    }

    public String getPlatform() {
        return "ad";
    }

    public String getUdid() {
        return UniSdkUtils.getDeviceUDID(myCtx);
    }

    public String getSDKVersion(String channel) {
        // The main channel's own name is checked first, then the sub-channel map; an unknown name
        // gives "". Example: with sub-channel "a" present, getSDKVersion("a") returns that
        // channel's getSDKVersion().
        if (getChannel().equals(channel)) {
            return getSDKVersion();
        }
        SdkBase sdk = sdkInstMap.get(channel);
        return sdk == null ? "" : sdk.getSDKVersion();
    }

    // ---- 属性与特性 ----

    public void setPropStr(String key, String value) {
        // A null value deletes the key, so later reads return their default.
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String defValue) {
        String value = props.get(key);
        return value == null ? defValue : value;
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    /**
     * Missing or empty values give defValue. " 1 " is trimmed and read as 1, while "abc" or a
     * value beyond int range such as "2147483648" also gives defValue.
     */
    public int getPropInt(String key, int defValue) {
        String value = props.get(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void setFeature(String key, boolean value) {
        setPropInt(key, value ? 1 : 0);
    }

    public boolean hasFeature(String key) {
        // True only for a stored value that reads as 1; setPropStr(key, "true") or a stored 2
        // reads as false.
        return getPropInt(key, 0) == 1;
    }

    // ---- 登录状态与结果回调 ----

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setLoginStat(int stat) {
        setPropInt("LOGIN_STAT", stat);
    }

    /**
     * Removes UIN and SESSION and marks the channel as logged out.
     */
    public void resetCommonProp() {
        setPropStr("UIN", null);
        setPropStr("SESSION", null);
        setLoginStat(0);
    }

    /**
     * The error message comes from this instance's UNISDK_LOGIN_ERR_MSG property ("" if unset),
     * and the uid from getLoginUid().
     */
    public void loginDone(int code) {
        UniSdkUtils.i(TAG, getChannel() + " loginDone: " + code);
        if (loginCallback != null) {
            loginCallback.onLoginDone(code, getPropStr("UNISDK_LOGIN_ERR_MSG", ""), getLoginUid());
        }
    }

    public void logoutDone(int code) {
        UniSdkUtils.i(TAG, getChannel() + " logoutDone: " + code);
        if (logoutCallback != null) {
            logoutCallback.onLogoutDone(code, "", "");
        }
    }

    /**
     * info is read for logging before the callback check, so it must not be null; the third
     * callback argument is always "".
     */
    public void checkOrderDone(OrderInfo info) {
        UniSdkUtils.i(TAG, getChannel() + " checkOrderDone: " + info.getOrderStatus());
        if (orderCallback != null) {
            orderCallback.onOrderPurchased(info.getOrderStatus(), info.getOrderErrReason(), "");
        }
    }

    public void shareFinished(boolean success) {
        UniSdkUtils.i(TAG, getChannel() + " shareFinished: " + success);
        if (shareCallback != null) {
            // Success maps to code 0 and failure to code 1.
            shareCallback.onShareDone(success ? 0 : 1, "", "");
        }
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, getChannel() + " extendFuncCall: " + json);
        if (extendFuncCallback != null) {
            extendFuncCallback.onFuncCalled(json);
        }
    }

    // 以下结果没有对应的游戏回调接口, 只记录
    public void updateRankFinished(boolean success) {
        UniSdkUtils.i(TAG, getChannel() + " updateRankFinished: " + success);
    }

    public void updateAchievementFinished(boolean success) {
        UniSdkUtils.i(TAG, getChannel() + " updateAchievementFinished: " + success);
    }

    public void queryFriendListFinished(List<AccountInfo> list) {
        // Reads list.size(), so the list must not be null.
        UniSdkUtils.i(TAG, getChannel() + " queryFriendListFinished: " + list.size());
    }

    public void queryFriendListInGameFinished(List<AccountInfo> list) {
        UniSdkUtils.i(TAG, getChannel() + " queryFriendListInGameFinished: " + list.size());
    }

    public void queryAvailablesInviteesFinished(List<AccountInfo> list) {
        UniSdkUtils.i(TAG, getChannel() + " queryAvailablesInviteesFinished: " + list.size());
    }

    public void queryMyAccountFinished(AccountInfo info) {
        UniSdkUtils.i(TAG, getChannel() + " queryMyAccountFinished");
    }

    // 用户协议: 0 确认, 1 同意, 2 拒绝
    public void protocolFinish(int code) {
        UniSdkUtils.i(TAG, getChannel() + " protocolFinish: " + code);
    }
}
