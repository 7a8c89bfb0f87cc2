/*
 * The contract each func module implements: onCreate supplies the SDK and the context, extendFunc
 * takes JSON requests, and the other methods receive host lifecycle events.
 */
package com.netease.ntunisdk.func;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public interface FuncInterface {
    void onCreate(SdkBase iSdkBase, Context context);
    void extendFunc(JSONObject data);
    void extendFunc(JSONObject data, Object... objs);
    void onResume();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onDestroy();

}
