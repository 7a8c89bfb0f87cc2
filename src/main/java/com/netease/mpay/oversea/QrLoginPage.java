package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * Opens the SDK's login screen in a scene for a page and hands its end to a {@link UserCallback}: {@link #start} binds
 * in the scene (e.g. before a migration code), {@link #verify} has the user sign in to the current account again
 * (e.g. before an unbind).
 */
public class QrLoginPage {

    public static void start(Activity activity, LoginScene scene, UserCallback<User> callback) {
        launch(activity, new TransmissionData.LoginData(scene, new Listener(callback)));
    }

    public static void verify(Activity activity, LoginScene scene, UserCallback<User> callback) {
        AccountInfo2 account = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().getCurrentAccount();
        launch(activity, new TransmissionData.LoginData(scene, account != null ? account.userId : null, new Listener(callback)));
    }

    private static void launch(Activity activity, TransmissionData.LoginData data) {
        data.setAutoClose(true);
        LoginLauncher.launch(activity, data);
    }

    /** The screen's end, once: the signed-in user, its failure, or its close without a login. */
    private static class Listener extends LoginCallback2 {
        private final UserCallback<User> callback;
        private boolean done;

        Listener(UserCallback<User> callback) {
            this.callback = callback;
            setAutoClose(true);
        }

        private void finish(ApiResult<User> result) {
            if (done) {
                return;
            }
            done = true;
            if (callback != null) {
                callback.onResult(result);
            }
        }

        @Override
        public void onSuccess(LoginInfo info) {
            finish(new ApiResult<User>(new User(info.id, info.token, info.account, info.loginType.getServerId(),
                    info.nickname, info.minorStatus, info.isoCode, info.needBindEmail,
                    LoginType.toIds(info.boundTypes), info.securityEmail)));
        }

        @Override
        public void onFailure(int code, String message, int flag) {
            finish(new ApiResult<User>(code, message));
        }

        @Override
        public void onUserLogout() {
            finish(new ApiResult<User>(10005, null));
        }

        @Override
        public void onComplete() {
            finish(new ApiResult<User>(10003, null));
        }
    }
}
