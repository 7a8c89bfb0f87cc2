// Stand-in for TikTok's OpenSDK (com.bytedance.sdk.open.tiktok, not served by any registry): asks the TikTok app on the
// device to authorise (an activity taking ACTION_AUTHORIZE) and reads the answer it sends back in an Intent (its extras,
// under the SDK's keys).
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

    public static final String KEY_SCOPE = "_bytedance_params_scope";
    public static final String KEY_STATE = "_bytedance_params_state";
    public static final String KEY_CALLER_PACKAGE = "_bytedance_params_from_package";
    public static final String ACTION_AUTHORIZE = "com.bytedance.sdk.open.tiktok.AUTHORIZE";
    public static final int TYPE_AUTH_REQUEST = 1;

    private final Activity activity;

    public TikTokOpenApi(Activity activity) {
        this.activity = activity;
    }

    /** asks the TikTok app to authorise; false when no app on the device takes the request */
    public boolean authorize(Authorization.Request request) {
        Intent intent = new Intent(ACTION_AUTHORIZE).putExtra(KEY_TYPE, TYPE_AUTH_REQUEST)
                .putExtra(KEY_SCOPE, request.scope).putExtra(KEY_STATE, request.state)
                .putExtra(KEY_CALLER_PACKAGE, activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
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
