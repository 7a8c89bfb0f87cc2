package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * Asks the player to log in with the passport again for a scene that needs it (bind for a migration, verify before
 * an unbind): the SDK's screen opens on the passport login and hands the logged-in user, or why there is none, back.
 */
public class QrLoginPage {

    public static void start(Activity activity, LoginScene scene, final UserCallback<User> callback) {
        TransmissionData.LoginData data = new TransmissionData.LoginData(scene, new LoginCallback2() {
            @Override
            public void onSuccess(LoginInfo info) {
                callback.onResult(new ApiResult<User>(new User(info.id, info.loginToken, info.account,
                        info.loginType.getServerId(), info.nickname, info.minorStatus, info.isoCode,
                        info.needBindEmail, LoginType.toIds(info.boundTypes), info.securityEmail)));
            }

            @Override
            public void onFailure(int code, String message, int flag) {
                callback.onResult(new ApiResult<User>(code, message));
            }

            @Override
            public void onComplete() {
                callback.onResult(new ApiResult<User>(ErrorCode.ERR_CANCEL, null));
            }
        }.setAutoClose(true)).withLoginType(LoginType.NT_PASSPORT).setAutoClose(true);
        LoginLauncher.launch(activity, data);
    }

    public static void verify(Activity activity, LoginScene scene, UserCallback<User> callback) {
        start(activity, scene, callback);
    }
}
