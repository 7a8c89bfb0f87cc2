/*
 * Dispatches internal extension calls by method name and keeps a static registry from method id to
 * the set of adapters registered for it. register fills that shared map and getInst reads it back.
 * The first extendFuncForInner matches the name in an if/else chain. Each branch reads paramIn,
 * writes properties on SdkMgr or the given SdkBase, and hands the outcome on through SdkBase
 * methods, the HTTP log queue or helper classes. The varargs overload takes "fromAiDetect" when an
 * extra argument is present, and returns true only for that name.
 */
package com.netease.ntunisdk.base.function;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.deeplink.DeepLinkOpener;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.LifeCycleChecker;
import com.netease.ntunisdk.base.utils.LoadingDialog;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.clientlog.ClientLogUtils;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内部扩展函数
 */
public class ExtendFunc {

    /**
     * TAG
     */
    private static final String TAG = "ExtendFunc";

    /**
     * 方法id到插件集合的映射
     */
    private static final HashMap<String, HashSet<SdkBase>> methodIdTable = new HashMap<String, HashSet<SdkBase>>();

    /**
     * 注册
     *
     * @param methodId  方法id
     * @param sdkAdapter sdk基类
     */
    public static void register(String methodId, SdkBase sdkAdapter){
        // An empty or null id, or a null adapter, is silently ignored; because the bucket is a
        // HashSet, registering an equal adapter twice under one id keeps a single entry.
        if ((!TextUtils.isEmpty(methodId))&&sdkAdapter!=null) {
            HashSet<SdkBase> set = methodIdTable.get(methodId);
            // The bucket for an id is created the first time that id is registered.
            if (set == null) {
                set = new HashSet<SdkBase>();
                methodIdTable.put(methodId, set);
            }
            set.add(sdkAdapter);
        }
    }

    /**
     * 获得SdkBase
     *
     * @param methodId 方法id
     * @return 插件对象
     */
    public static HashSet<SdkBase> getInst(String methodId){
        // Returns null both for an empty id and for an id never registered, so callers must check
        // for null.
        if (!TextUtils.isEmpty(methodId)) {
            return methodIdTable.get(methodId);
        }
        return null;
    }

    /**
     * 内部扩展函数
     *
     * @param sdkBase  sdk基类
     * @param ctx       上下文
     * @param method    方法名
     * @param paramIn   入参
     * @return          是否成功
     */
    public static boolean extendFuncForInner(SdkBase sdkBase, Context ctx, String method, JSONObject paramIn) {
        // A null or empty name counts as not handled.
        if (TextUtils.isEmpty(method)) {
            UniSdkUtils.w(TAG, "methodId invalid.");
            return false;
        }
        String methodName = method;

        // Names are compared ignoring case, so "SAVECLIENTLOG" takes this branch too; the whole
        // paramIn goes on as JSON text.
        if ("saveClientLog".equalsIgnoreCase(methodName)) {
            /* saveClientLog由sdkBase处理 */
            sdkBase.saveClientLog(null, paramIn.toString());
            return true;
        } else if ("lazyDiagnose".equalsIgnoreCase(methodName)) {
            // detect_model is a JSON document held as a string inside paramIn; optString yields ""
            // when it is absent, so this check also covers a missing key.
            String detect_model = paramIn.optString("detect_model");
            if (TextUtils.isEmpty(detect_model)) {
                UniSdkUtils.d("DetectHelper", "jsonStr is empty");
            } else {
                JSONObject json = null;
                String url;
                try {
                    json = new JSONObject(detect_model);
                    String scene = json.optString("scene");
                    // The scene falls back to collect_condition; if both are empty nothing is
                    // sent, but the call still reports true.
                    if (TextUtils.isEmpty(scene)) {
                        scene = json.optString("collect_condition");
                    }
                    if (TextUtils.isEmpty(scene)) {
                        UniSdkUtils.d("DetectHelper", "scene is empty");
                        return true;
                    }
                    // This renames scene to collect_condition, e.g. {"scene":"login"} becomes
                    // {"collect_condition":"login", ...} before the device and user fields are
                    // added.
                    if (json.has("scene")) {
                        json.remove("scene");
                    }
                    json.put("collect_condition", scene);
                    json.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
                    json.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
                    String game_id = SdkMgr.getInst().getPropStr("XM_GAMEID");
                    // XM_GAMEID is preferred as the product, and JF_GAMEID is used when it is
                    // empty.
                    json.put("product", TextUtils.isEmpty(game_id) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : game_id);
                    // The time is in whole seconds as a string, e.g. 5999 ms gives "5".
                    json.put("push_time", System.currentTimeMillis() / 1000 + "");
                    json.put("data_source", "unisdk");
                    json.put("os", "Android");
                    json.put("os_version", android.os.Build.VERSION.RELEASE);
                    json.put("mobile_type", "" + Build.BRAND + " " + android.os.Build.MODEL);
                    json.put("network_type", NetConnectivity.getNetworkType(ctx));
                    json.put("device_id", UniSdkUtils.getDeviceUDID(ctx));
                    json.put("channel_name", SdkMgr.getInst().getChannel());
                    String[] mem = UniSdkUtils.getRamMemory(ctx);
                    // Memory fields are added only when the helper returns exactly two values,
                    // total first and then available.
                    if (mem != null && mem.length == 2) {
                        json.put("total_mem", mem[0]);
                        json.put("avl_mem", mem[1]);
                    }
                    url = SdkMgr.getInst().getPropStr("SDK_DETECT_URL");
                    // EB defaults to -1 when unset; only the value 1 adds region "2" and picks the
                    // overseas default endpoint.
                    int EB = SdkMgr.getInst().getPropInt("EB", -1);
                    if (EB == 1) {
                        //海外环境下region为2
                        json.put("region", "2");
                    }
                    // A non-empty SDK_DETECT_URL property overrides both built-in endpoints.
                    if (TextUtils.isEmpty(url)) {
                        if (EB == 1) {
                            //国外
                            url = "https://detect-overseas.example/client/mobile_upload";
                        } else {
                            url = "https://detect.example/client/mobile_upload";
                        }
                    }
                    if (TextUtils.isEmpty(url)) {
                        UniSdkUtils.i("DetectHelper", "null or empty url, detect service will not go on");
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UniSdkUtils.e("DetectHelper", "json parse error");
                    return true;
                }

                // The report goes to the shared "LOG" queue as a synchronous POST tagged "DETECT";
                // checkResend is called on that queue before the new item is added.
                HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
                item.method = "POST";
                item.url = url;
                item.bSync = true;
                item.setBody(json.toString());
                item.transParam = "DETECT";
                HTTPQueue.getInstance("LOG").checkResend();
                HTTPQueue.getInstance("LOG").addItem(item);
            }
            return true;
        } else if ("toApp".equalsIgnoreCase(methodName)) {
            // The opener's result is returned directly, so a failed open reports the method as
            // unhandled.
            return DeepLinkOpener.open(ctx, paramIn);
        } else if ("checkRealnameWithSnCallback".equalsIgnoreCase(methodName)) {
            // The "check_enter" lifecycle check is stopped before the result is examined, whatever
            // it turns out to be.
            LifeCycleChecker.getInst().stop("check_enter");
            try {
                JSONObject result = paramIn.optJSONObject("result");
                boolean hasOpenLogAfterLogin = false;
                String errorLog = "check client_enter error, no result returned";
                if(result != null){
                    // -999 marks a missing code; -1 and -2 also set NT_ERROR_CODE to "21" or "22";
                    // any code other than 0 counts as failure, and codes not listed keep the
                    // default log text.
                    int code = result.optInt("code", -999);
                    switch (code){
                        case -999:
                            errorLog = "check client_enter error, no code return";
                            break;
                        case -1://登录态校验失败
                            errorLog = "check client_enter state error";
                            if (SdkMgr.getInst() != null) {
                                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "21");
                            }
                            break;
                        case -2:
                            errorLog = "check client_enter state error, aas limit";
                            if (SdkMgr.getInst() != null) {
                                SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "22");
                            }
                            break;
                        case -3://未知错误
                            errorLog = "check client_enter state error, unknown state";
                            break;
                    }
                    hasOpenLogAfterLogin = code == 0;
                }

                // Example: {"result":{"code":-2}} sets NT_ERROR_CODE to "22", stores the "aas
                // limit" message, zeroes LOGIN_STAT and reports 10; with code 0, loginDoneCode
                // (default 0) is passed on instead.
                if (hasOpenLogAfterLogin) {
                    int loginDoneCode = result.optInt("loginDoneCode", 0);
                    sdkBase.jfCheckRealNameDone(loginDoneCode);
                } else {
                    sdkBase.setPropStr("UNISDK_LOGIN_ERR_MSG", errorLog);
                    sdkBase.setPropInt("LOGIN_STAT", 0);
                    sdkBase.jfCheckRealNameDone(10);
                }
            } catch (Exception e1) {
                // Exceptions are only printed, and the method still returns true.
                e1.printStackTrace();
            }
            return true;
        } else if("fromAiDetect".equalsIgnoreCase(methodName)){
            UniSdkUtils.i(TAG, String.valueOf(paramIn));
            String src = paramIn.optString("src");
            // Only the aiDetect4Login source is handled here; any other src falls through to the
            // final return false.
            if("aiDetect4Login".equalsIgnoreCase(src)){

                LifeCycleChecker.getInst().stop("aidetect");
                sdkBase.saveClientLog(null,
                        ClientLogUtils.objArgs2Json("step","aidetect_done").toString());
                int loginDoneCode = paramIn.optInt("loginDoneCode", 0);
                LoginDoneHelper.handleAiDetectLoginDone(sdkBase,loginDoneCode);
                return true;
            }
        } else if("showProtocolInLoginCallback".equalsIgnoreCase(methodName)) {
            UniSdkUtils.i(TAG, String.valueOf(paramIn));
            LifeCycleChecker.getInst().stop("protocol");
            // PROTOCOL_IN_LOGIN_SRC records which flow is waiting on the protocol; it is cleared
            // only when that flow is resumed.
            String src = sdkBase.getPropStr("PROTOCOL_IN_LOGIN_SRC","");
            JSONObject result = paramIn.optJSONObject("result");
            // A missing result gives code 0, which is treated as a rejection.
            int code = result!=null?result.optInt("code"):0;
            boolean hasAcceptProtocol = (code==1);//等于1才是同意
            sdkBase.saveClientLog(null,
                    ClientLogUtils.objArgs2Json("step","protocol_done","raw_info",ClientLogUtils.objArgs2Json("code",code+"")).toString());
            if(hasAcceptProtocol){
                if("login".equalsIgnoreCase(src)){
                    int loginDoneCode = result.optInt("loginDoneCode", 0);
                    LoginDoneHelper.handleLoginDone(sdkBase,loginDoneCode);
                    sdkBase.setPropStr("PROTOCOL_IN_LOGIN_SRC",null);
                }else if("gameLoginSuccess".equalsIgnoreCase(src)){
                    GameLoginHelper.onGameLoginSuccess();
                    sdkBase.setPropStr("PROTOCOL_IN_LOGIN_SRC",null);
                }else{
                    UniSdkUtils.e(TAG,"no protocol src found");
                }
            }else{//用户不同意协议
                // On rejection NT_ERROR_CODE is set to "20", the common properties are reset and
                // code 20 is reported.
                UniSdkUtils.e(TAG,"user protocol reject");
                if(SdkMgr.getInst()!=null){
                    SdkMgr.getInst().setPropStr("NT_ERROR_CODE", "20");
                }
                sdkBase.resetCommonProp();
                sdkBase.jfCheckRealNameDone(20);
            }
            return true;
        } else if ("loginPluginCallback".equalsIgnoreCase(methodName)) {
            // The code is reported to the plugin reporter before any reset.
            int loginDoneCode = paramIn.optInt("loginDoneCode", 0);
            LoginPluginReporter.report(loginDoneCode);
            // Common properties are reset unless the code is 0, 13 or 130; the code is passed to
            // jfCheckRealNameDone in every case.
            if(loginDoneCode!=0 && 13!=loginDoneCode && 130!=loginDoneCode){
                sdkBase.resetCommonProp();
            }
            sdkBase.jfCheckRealNameDone(loginDoneCode);
        } else if("setLanguage".equalsIgnoreCase(methodName)) {
            String language = paramIn.optString("language");
            // An empty or missing language leaves LANGUAGE_CODE as it was.
            if(!TextUtils.isEmpty(language)){
                sdkBase.setPropStr("LANGUAGE_CODE",language);
            }
        }else if("setLoadingUIVisible".equals(methodName)){
            final String strVisibility = paramIn.optString("visible");
            // Only the exact string "0" hides the UI, so a missing key yields "" and means
            // visible; HIDE_LOADING_UI stores the inverse, "0" when visible.
            final boolean bVisible = !"0".equals(strVisibility);
            SdkMgr.getInst().setPropStr("HIDE_LOADING_UI",bVisible?"0":"1");
            if(ctx != null){
                // ctx must be an Activity here because it is cast before the dialog is notified.
                LoadingDialog.getInstance((Activity) ctx).notifyVisibilityChanged(bVisible);
            }
        } else if ("changeLocationFromGame".equalsIgnoreCase(methodName)) {
            try {
                // Without the ENABLE_CHANGE_LOCATION feature the game gets errorCode 1 back
                // through extendFuncCall.
                if(SdkMgr.getInst().hasFeature("ENABLE_CHANGE_LOCATION")) {
                    ApiRequestUtil.generateTimestampDiff();
                    // step 1. 从游戏获取参数 用于拼接地区URL
                    String playerRegion = paramIn.optString("playerRegion");// 地理区域
                    String playerCountryCode = paramIn.optString("playerCountryCode");// 国家
                    String playerProvinceCode = paramIn.optString("playerProvinceCode");// 省份
                    // The region is required; country and province are optional and are stored
                    // only when non-empty.
                    if (!TextUtils.isEmpty(playerRegion)) {
                        // step 2. 缓存常用属性
                        SdkMgr.getInst().setPropStr("PLAYER_REGION", playerRegion);
                        if (!TextUtils.isEmpty(playerCountryCode)) {
                            SdkMgr.getInst().setPropStr("PLAYER_COUNTRYCODE", playerCountryCode);
                        }
                        if (!TextUtils.isEmpty(playerProvinceCode)) {
                            SdkMgr.getInst().setPropStr("PLAYER_PROVINCECODE", playerProvinceCode);
                        }
                        // step 3. 设置log接口
                        String resultUrlPrefix = "https://mgb-os-" + playerRegion + ".matrix.example/";
                        String product = SdkMgr.getInst().getPropStr("JF_GAMEID");
                        SdkMgr.getInst().setPropStr("JF_CLIENT_LOG_URL", resultUrlPrefix + product + "/sdk/clientlog");
                        SdkMgr.getInst().setPropStr("JF_OVERSEA_CLIENT_LOG_URL", resultUrlPrefix + product + "/sdk/clientlog");
                        SdkMgr.getInst().setPropStr("JF_OPEN_LOG_URL", resultUrlPrefix + product + "/sdk/open_log");
                        SdkMgr.getInst().setPropStr("JF_OVERSEA_OPEN_LOG_URL", resultUrlPrefix + product + "/sdk/open_log");
                        SdkMgr.getInst().setPropStr("JF_PAY_LOG_URL", resultUrlPrefix + product + "/sdk/ff_log");
                        SdkMgr.getInst().setPropStr("JF_OVERSEA_PAY_LOG_URL", resultUrlPrefix + product + "/sdk/ff_log");
                        // 标记已经获取过playerRegion
                        SdkBase.hasChangeLocation = true;
                        // step 4. 重新发送log队列中的内容
                        HTTPQueue.getInstance("LOG").checkResendDelay(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"), "clientlog");

                        // The result is written into the caller's paramIn object itself, which is
                        // then sent back whole as JSON text.
                        paramIn.put("errorCode", 0);
                        paramIn.put("errorMsg", "success");
                    } else {
                        paramIn.put("errorCode", 1);
                        paramIn.put("errorMsg", "playerRegion is empty");
                    }
                } else {
                    paramIn.put("errorCode", 1);
                    paramIn.put("errorMsg", "ENABLE_CHANGE_LOCATION is not set");
                }
                sdkBase.extendFuncCall(paramIn.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        // Reached by unknown names, by fromAiDetect with another src, and also after the
        // loginPluginCallback, setLanguage and setLoadingUIVisible branches have acted.
        return false;
    }

    /**
     * 内部扩展函数
     *
     * @param sdkBase  sdk基类
     * @param ctx       上下文
     * @param method    方法名
     * @param paramIn   入参
     * @param params    其他元素
     * @return          是否成功
     */
    public static boolean extendFuncForInner(SdkBase sdkBase, Context ctx, String method, JSONObject paramIn,Object...params) {
        // For fromAiDetect, an OrderInfo as the first extra argument resumes order setting, with
        // autoRegProduct false when absent; fromAiDetect returns true even without it, and all
        // other names return false.
        String methodName = method;
        if("fromAiDetect".equalsIgnoreCase(methodName)){
            if(params!=null && 1<=params.length){
                Object paramsObj = params[0];
                if(paramsObj instanceof OrderInfo){
                    boolean autoRegProduct = paramIn.optBoolean("autoRegProduct");
                    sdkBase.continueOrderSetting((OrderInfo) paramsObj, autoRegProduct);
                }
            }
            return true;
        }
        return false;
    }
}
