/*
 * QR code login page. The constructor takes a user id from sdkConfig, attaches the page to
 * sdkConfig and builds loginConfig; createThirdApi passes that id to a QrCodeThirdApi. Logins run
 * through LoginTaskRunner, started either by startLoginTask with the third-party token or by an
 * NT_PASSPORT action in onAction. onAction also routes login results, cancel, alert, refresh and
 * scan-confirm actions to the matching loginConfig, flow callback or host call.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.ThirdApi;
import com.netease.mpay.oversea.ui.BaseLoginPage;
import com.netease.mpay.oversea.ui.FlowCallback;
import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.TransmissionData;

public class QrCodeLoginPage extends BaseLoginPage {
    private String userId;

    public QrCodeLoginPage(Activity context, SdkConfig sdkConfig,
                           TransmissionData.LoginData loginData, FlowCallback action) {
        super(context, sdkConfig, LoginType.QR_CODE, loginData, action);
        // An empty string, not null, when no user is set.
        userId = sdkConfig.getUser() != null ? String.valueOf(sdkConfig.getUser().id) : "";

        this.sdkConfig.attach(this);
        loginConfig = createLoginConfig();
    }


    @Override
    protected ThirdApi createThirdApi() {
        return new QrCodeThirdApi(sdkConfig, userId, loginData);
    }

    @Override
    public void startLoginTask(String channelCode, String thirdToken) {
        // Uses the page's QR_CODE login type and the provider's extras for this channel code and
        // token. Results go to callback here, while the passport login below reports to
        // loginConfig.
        loginParams = LoginParams.create(loginType, thirdToken, null, null, null, true, loginData.scene,
                provider.getExtra(activity, channelCode, thirdToken));
        new LoginTaskRunner(activity, appKey, loginParams, true, callback).start();
    }

    /** A page's passport sign-in (account and its token) logs in as NT passport. */
    private void loginWithPassword(String account, String token) {
        loginParams = LoginParams.create(LoginType.NT_PASSPORT, account, token, null, null, true, loginData.scene, null);
        new LoginTaskRunner(activity, appKey, loginParams, true, loginConfig).start();
    }

    @Override
    public boolean isQrAvailable() {
        // True only when the login extra is a QrSupportInfo that reports support.
        return sdkConfig != null && sdkConfig.getLoginExtra() != null
                && sdkConfig.getLoginExtra() instanceof QrSupportInfo
                && ((QrSupportInfo) sdkConfig.getLoginExtra()).isSupported();
    }


    @Override
    protected PageActionHandler createPageHandler(Activity activity) {
        return MessageHub.get(activity).createHandler(this);
    }

    @Override
    public boolean onAction(ServerPacket msg, ApiResult action) {
        if (action instanceof NtPassportResult) {
            NtPassportResult actionResult = (NtPassportResult) action;
            // Returns false for other login types, such as the NT_EMAIL results from the email
            // page.
            if (actionResult.loginType != LoginType.NT_PASSPORT)
                return false;
            // loginConfig is rebuilt if it is null before each use in this method.
            if (loginConfig == null)
                loginConfig = createLoginConfig();
            loginWithPassword(actionResult.account, actionResult.token);
            return true;
        } else if (action instanceof LoginResult) {
            // The factory is keyed by the game id, and the binding stored by the device service
            // supplies the user id passed on.
            ServiceFactory serviceFactory = new ServiceFactory(appContext, SdkContext.getInstance().getGameId());
            BindingInfo bindingInfo = serviceFactory.getDeviceService().loadBinding();
            LoginInfo loginInfo = ((LoginResult) action).loginInfo;

            if (loginConfig == null)
                loginConfig = createLoginConfig();

            // The last argument is true only for GUEST logins.
            loginConfig.onLoginSuccess(bindingInfo.userId, loginInfo, LoginType.GUEST == loginInfo.loginType);
            return true;
        } else if (action instanceof CallbackAction) {
            ((CallbackAction) action).apply(loginConfig);
        } else if (action instanceof CancelAction) {
            // Reports code 10003 with an empty message, which the two-argument ErrorInfo
            // constructor turns into NO_ALERTER.
            loginConfig.onLoginFailed(10003, new ErrorInfo(10003, ""));
            return true;
        } else if (action instanceof AlertAction) {

            String message = ((AlertAction) action).message.toString();
            // The alert carries the origin from loginData and is shown on loginData's host.
            flowCallback.showAlert(new FlowCallback.Alert(1, message, loginData
                    .origin), loginData.getHost());
            return true;
        } else if (action instanceof RefreshAction) {
            loginData.getHost().refresh();
            return true;
        } else if (action instanceof ScanConfirmEvent) {
            // confirmed by an account of another region: the code's token goes to the caller as the scan's result
            ScanConfirmEvent event = (ScanConfirmEvent) action;
            new HandlerFactory.TransmissionDataWrapper(loginData).onScanResult(event.state, event.token);
            // The page closes right after handing on the scan result.
            activity.finish();
            return true;
        }

        return false;
    }
}
