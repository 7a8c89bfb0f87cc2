/*
 * Checks whether the LINE Game (Trident) authorization is still valid and reports the result
 * through CheckApiAuthCallback. It fails at once without a network call when the SDK is not
 * initialized or not authorized. Otherwise it verifies the token asynchronously and, when a
 * userKey is given, also requires that the signed-in user matches it.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.TridentSDK;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.OverseaLog;

/**
 * 检查 LINE Game 的授权是否还有效（userKey 为空时不比对用户）。
 */
public class AuthValidityChecker {

    public void checkValidity(Activity activity, final String userKey, final CheckApiAuthCallback callback) {
        // Either case reports LOGIN_FAILED with valid false, and verifyToken is then not called.
        if (!TridentSDK.getInstance().isInitialized() || !AuthManager.getInstance().isAuthorized()) {
            callback.isAuthValid(LineGameLoginActivity.LOGIN_FAILED, false);
            return;
        }
        AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
            @Override
            public void onCallback(Boolean success, com.linecorp.trident.android.binding.Error error) {
                // A null userKey means any authorized user counts, so only the token check
                // decides.
                boolean valid = success && (userKey == null || userKey.equals(AuthManager.getInstance().getUserKey()));
                OverseaLog.debug("AuthValidityChecker valid:" + valid);
                // The error code is 0 when the SDK gives no error, even when valid is false
                // because of a user mismatch.
                callback.isAuthValid(error != null ? error.getCode() : 0, valid);
            }
        });
    }
}
