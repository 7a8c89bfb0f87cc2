// Stand-in for TikTok's OpenSDK (com.bytedance.sdk.open.tiktok, not served by any registry): reads the
// answer the TikTok app sends back in an Intent (its extras, under the SDK's keys). The TikTok app is not on this device.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.bytedance.sdk.open.tiktok.common.handler.IApiEventHandler;

public class TikTokOpenApi {
    public static final String KEY_TYPE = "_bytedance_params_type";
    public static final String KEY_ERROR_CODE = "_bytedance_params_error_code";
    public static final String KEY_ERROR_MSG = "_bytedance_params_error_msg";
    public static final String KEY_AUTH_CODE = "_bytedance_params_authcode";
    public static final int TYPE_AUTH_RESPONSE = 2;

    public TikTokOpenApi(Activity activity) {
    }

    /** asks the TikTok app to authorise: no TikTok app takes the request here */
    public boolean authorize(Authorization.Request request) {
        return false;
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt(KEY_TYPE, -1) != TYPE_AUTH_RESPONSE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response response = new Authorization.Response();
        response.errorCode = extras.getInt(KEY_ERROR_CODE);
        response.errorMsg = extras.getString(KEY_ERROR_MSG);
        response.authCode = extras.getString(KEY_AUTH_CODE);
        handler.onResp(response);
        return true;
    }
}
