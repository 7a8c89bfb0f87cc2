/*
 * Runs a LoginRequest through ApiRequest3 and RequestExecutor and hands the outcome to a page's
 * FlowCallback. On success it saves the login to the session, reads the device's binding and
 * reports the bound user id together with a guest flag. On failure it logs the code and passes the
 * error on.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.ui.FlowCallback;

/**
 * 用登录参数登录 (LoginRequest, POST 到登录方式的 apiPath), 结果交给界面的 FlowCallback: 成功时保存登录并把登录结果
 * 交给调用方, 失败时交出错误
 */
public class LoginTaskRunner extends ApiRequest3<LoginInfo> {
    private final LoginParams params;
    private final boolean persist;

    public LoginTaskRunner(Activity activity, String appKey, LoginParams params, boolean persist, FlowCallback callback) {
        super(activity, appKey, "", new LoginResultCallback(activity, appKey, callback));
        this.params = params;
        this.persist = persist;
    }

    public void start() {
        execute();
    }

    @Override
    protected LoginInfo doRequest(ApiStep step) throws RequestException {
        // Sends no QR token; the runner's persist flag is combined with params.persist inside
        // LoginRequest.
        return new RequestExecutor<LoginInfo>(activity, hostName, step).execute(new LoginRequest(params, null, persist));
    }

    private static class LoginResultCallback implements RequestCallback<LoginInfo> {
        private final Activity activity;
        private final String appKey;
        private final FlowCallback callback;

        LoginResultCallback(Activity activity, String appKey, FlowCallback callback) {
            this.activity = activity;
            this.appKey = appKey;
            this.callback = callback;
        }

        @Override
        public void onSuccess(LoginInfo info) {
            SdkContext.getSession().saveLoginInfo(info);
            BindingInfo binding = new ServiceFactory(activity, appKey).getDeviceService().getBindingInfo();
            // With no binding the user id is empty. The guest flag reads info.loginType, which
            // LoginRequest sets from params.type, so it reflects the requested type.
            callback.onLoginResult(binding != null ? binding.userId : "", info, LoginType.GUEST == info.loginType);
        }

        @Override
        public void onFailure(int code, ErrorInfo errorInfo) {
            OverseaLog.debug("login failed: " + code);
            callback.onError(code, errorInfo);
        }
    }
}
