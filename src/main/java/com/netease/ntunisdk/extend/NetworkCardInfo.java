/*
 * A lazily created singleton that implements the extend-function interface but publishes no method
 * ids, and every callback body is empty. setSdkExtend only stores the reference it is given.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

/**
 * 扩展方法: 它的 methodId 不在本包内, getMethodIds 为 null 时 ExtendFuncManager 跳过它
 */
public class NetworkCardInfo implements ExtendFuncManager.ExtendFuncInterface {
    private static NetworkCardInfo instance;

    public static NetworkCardInfo getInstance() {
        // The instance is created on the first call and reused on every later one.
        if (instance == null) {
            instance = new NetworkCardInfo();
        }
        return instance;
    }

    /**
     * Kept for callers only; no method here reads it.
     */
    private SdkExtend sdkExtend;

    public void setSdkExtend(SdkExtend sdkExtend) {
        this.sdkExtend = sdkExtend;
    }

    @Override
    public String[] getMethodIds() {
        return null;
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context) {
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase base, Context context, Object... objects) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase base, Context context) {
    }

    @Override
    public void onResume(SdkBase base, Context context) {
    }
}
