/*
 * Routes extension method ids from the game to handler classes and passes Activity lifecycle
 * events on to them. The private constructor, run once through getInstance, loads each class named
 * in CLASSES_NAME from this package by reflection. It records each of that class's method ids in
 * methodIdMap and keeps the instance in instSet. extendFunc looks the id up and forwards the call,
 * onResume and onActivityResult notify every kept instance, and init supplies the SdkBase used to
 * report unknown methods.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.ExtendCode;
import com.netease.ntunisdk.base.SdkBase;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 扩展方法 管理类
 */
public class ExtendFuncManager {
    /**
     * Simple class names resolved under com.netease.ntunisdk.extend; each needs a no-argument
     * constructor and must implement ExtendFuncInterface. When two classes claim one method id,
     * the later entry wins in methodIdMap.
     */
    private static final String[] CLASSES_NAME = new String[]{
            "GotoPermission",
            "RestartApp",
            "HasPackageInstalled",
            "AppStoreComment",
            "MediaFileSelector",
            "GameMode",
            "BatteryInfo",
            "HotspotInfo",
            "BaseSupportDeviceInfo",
            "NetworkCardInfo",
            "NetworkCardManager",
            "GameExtraInfo",
            "ScreenBrightness",
            "InstallApk",
            "ChannelAppStoreDetail",
            "ToTapTapUpdate"
    };

    private final HashMap<String, ExtendFuncInterface> methodIdMap = new HashMap<>();
    /**
     * HashSet order is unspecified, so lifecycle callbacks reach handlers in no fixed order.
     */
    private final HashSet<ExtendFuncInterface> instSet = new HashSet<>();//对象集合 用于activity生命周期回调时使用
    private static ExtendFuncManager instance;

    private SdkBase sdkBase;

    /**
     * Must run before an unknown method arrives, otherwise the not-found reply is dropped.
     */
    public void init(SdkBase sdkBase) {
        this.sdkBase = sdkBase;
    }

    public static ExtendFuncManager getInstance() {
        if (instance == null) {
            instance = new ExtendFuncManager();
        }
        return instance;
    }

    private ExtendFuncManager() {
        for (String className : CLASSES_NAME) {
            className = "com.netease.ntunisdk.extend." + className;
            try {
                // Any failure here (class absent, failed cast, constructor exception) is caught
                // below, and only that class is skipped.
                Class<?> cls = getClass().getClassLoader().loadClass(className);
                ExtendFuncInterface inst = (ExtendFuncInterface) cls.newInstance();
                //将methodId 和 对应的方法实例 保存到map
                if (inst.getMethodIds() != null) {
                    for (String methodId : inst.getMethodIds()) {
                        methodIdMap.put(methodId, inst);
                    }
                    //保存实例
                    instSet.add(inst);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * An empty methodId is ignored; an unknown id gets a NO_EXIST_METHOD reply only when the JSON
     * has a non-empty channel field, otherwise nothing is sent back.
     */
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdkBase, Context context) {
        if (methodIdMap != null && !TextUtils.isEmpty(methodId)) {
            //判断是否是扩展method
            if (methodIdMap.containsKey(methodId)) {
                methodIdMap.get(methodId).extendFunc(methodId, jsonObject, sdkBase, context);
            } else if (!TextUtils.isEmpty(jsonObject.optString("channel"))) {
                //不是扩展method 且channel不为空  回调方法不存在
                extendFunCallNotMethod(jsonObject);
            }
        }
    }

    /**
     * Same routing for the variadic form; the objects array is handed unchanged to the handler's
     * variadic overload.
     */
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdkBase, Context context, Object... objects) {
        if (methodIdMap != null && !TextUtils.isEmpty(methodId)) {
            //判断是否是扩展method
            if (methodIdMap.containsKey(methodId)) {
                methodIdMap.get(methodId).extendFunc(methodId, jsonObject, sdkBase, context, objects);
            } else if (!TextUtils.isEmpty(jsonObject.optString("channel"))) {
                //不是扩展method 且channel不为空  回调方法不存在
                extendFunCallNotMethod(jsonObject);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context) {
        for (ExtendFuncInterface inst : instSet) {
            inst.onActivityResult(requestCode, resultCode, data, base, context);
        }
    }

    public void onResume(SdkBase base, Context context) {
        for (ExtendFuncInterface inst : instSet) {
            inst.onResume(base, context);
        }
    }

    //回调方法不存在的结果
    private void extendFunCallNotMethod(JSONObject extraJson) {
        try {
            ExtendCode.formatResult(extraJson,ExtendCode.NO_EXIST_METHOD);
            if (sdkBase != null) {
                sdkBase.extendFuncCall(extraJson.toString());
            }
        } catch (Exception e) {
            ExtendCode.formatResult(extraJson,ExtendCode.UNKNOWN_ERROR);
            if (sdkBase != null) {
                sdkBase.extendFuncCall(extraJson.toString());
            }
        }
    }


    /**
     * Contract for every class in CLASSES_NAME: each call receives the caller's JSONObject and
     * answers through base.extendFuncCall.
     */
    public interface ExtendFuncInterface {

        /**
         * 获取methodId
         */
        String[] getMethodIds();

        /**
         * 扩展方法
         */
        void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context);

        /**
         * 扩展方法
         */
        void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context, Object... objects);

        /**
         * openActivityForResult回调
         */
        void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context);

        void onResume(SdkBase base, Context context);
    }
}
