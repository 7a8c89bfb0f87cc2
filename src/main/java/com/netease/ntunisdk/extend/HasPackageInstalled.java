/*
 * Reports whether a given package is installed on the device. The target comes from the appId
 * field, and the result is written into the request JSON with a SUCCESS code. The callback_mode
 * field then routes the reply to the native side, to the web view, or to both.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class HasPackageInstalled implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = "HasPackageInstalled";
    /**
     * Three spellings of the method id, all mapped to this handler.
     */
    private static final String[] METHODIS = new String[]{
            "hasPackageInstalled",
            "HasPackageInstalled",
            "hasAppInstalled",
    };
    /**
     * Total lookups per query: retry counts 1, 2 and 3 each try once.
     */
    private static final int MAX_RETRY = 3;

    @Override
    public String[] getMethodIds() {
        return METHODIS;
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context, Object... objects) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context) {
        try {
            String callbackMode = jsonObject.optString("callback_mode");
            // When appId is absent the app's own package is checked, which reports true.
            String targetName = jsonObject.optString("appId", context.getPackageName());
            jsonObject.putOpt("result", hasPackageInstalled(context, targetName, 1));
            jsonObject.put("respCode", ExtendCode.SUCCESS.getCode());
            jsonObject.put("respMsg", ExtendCode.SUCCESS.getDescribe());

            UniSdkUtils.i(TAG, "callback_mode: " + callbackMode);
            // The log line repeats the lookup instead of reusing the stored result.
            UniSdkUtils.i(TAG, "app install result: "+hasPackageInstalled(context, targetName, 1));
            //不传默认原生回调
            if (TextUtils.isEmpty(callbackMode) || callbackMode.contains("native"))
                base.extendFuncCall(jsonObject.toString());
            //  判断是否回调web
            if (!TextUtils.isEmpty(callbackMode) && callbackMode.contains("web")){
                // methodId is overwritten only after the native reply was sent, so that reply
                // keeps the caller's methodId.
                jsonObject.putOpt("methodId", "NGWebViewCallbackToWeb");
                SdkMgr.getInst().ntExtendFunc(jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if package installed.
     *
     * @return true: installed; false: uninstalled.
     */
    private static boolean hasPackageInstalled(Context context, String packageName, int retryCount) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_META_DATA);

            UniSdkUtils.i(TAG, "hasPackageInstalled, info=" + info);
            return info != null;
        } catch (Exception t) {
            //出现异常时重试，达到MAX_RETRY次后仍然异常，则反馈没有此应用
            UniSdkUtils.w(TAG, "" + t.getMessage());
            if (retryCount < MAX_RETRY) {
                return hasPackageInstalled(context, packageName, retryCount + 1);
            } else {
                return false;
            }
        }
    }

    @Override
    public void onResume(SdkBase base, Context context) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context) {

    }

}
