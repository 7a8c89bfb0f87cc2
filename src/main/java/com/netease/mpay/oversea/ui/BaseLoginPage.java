/*
 * Base of a channel login screen. The constructor binds the shared FlowCallback to the login data,
 * and init creates the channel's ThirdApi, hooks its LoginCallback and starts the channel login. A
 * channel success goes to the subclass's startLoginTask; cancel, close and failure are turned into
 * FlowCallback errors. Subclasses override createThirdApi (or createProvider) to supply the
 * channel.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.AccountInfo2;
import com.netease.mpay.oversea.ApiResult;
import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.LoginCallback;
import com.netease.mpay.oversea.LoginParams;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.PageActionHandler;
import com.netease.mpay.oversea.SdkConfig;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ServerPacket;
import com.netease.mpay.oversea.thirdapi.ThirdApi;

import java.util.Set;

/**
 * A channel's login: the channel's ThirdApi signs in, {@link #startLoginTask} turns its token into an mpay login,
 * and the outcome goes through the FlowCallback to the caller.
 */
public abstract class BaseLoginPage extends BaseActivityUi {
    protected String appKey;
    protected LoginType loginType;
    protected TransmissionData.LoginData loginData;
    protected LoginParams loginParams;
    protected FlowCallback callback;
    protected FlowCallback eventDispatcher;
    protected FlowCallback flowCallback;
    protected FlowCallback loginConfig;
    protected ThirdApi provider;
    protected AccountInfo2 accountInfo;
    protected boolean fromCache;
    /**
     * Starts true; kept for subclasses to decide whether a stored account may be used.
     */
    protected boolean useStoredAccount = true;
    protected SdkConfig sdkConfig;
    protected final Context appContext;

    public BaseLoginPage(Activity activity, SdkConfig config, LoginType loginType, TransmissionData.LoginData loginData,
                         FlowCallback callback) {
        super(activity);
        this.appKey = SdkContext.getInstance().getGameId();
        this.appContext = activity.getApplicationContext();
        this.config = config;
        this.sdkConfig = config;
        this.loginType = loginType;
        this.loginData = loginData;
        // attach returns the same FlowCallback, so callback, eventDispatcher and flowCallback all
        // point to one object bound to this loginData.
        this.callback = callback.attach(loginData);
        this.eventDispatcher = this.callback;
        this.flowCallback = this.callback;
    }

    protected ThirdApi createProvider() {
        return createThirdApi();
    }

    protected ThirdApi createThirdApi() {
        return null;
    }

    /** Signs in with the channel (a web page, LoginType.UNKNOWN, signs in by itself). */
    public void init() {
        // A web page does its own sign-in, so no provider is created and provider stays null.
        if (LoginType.UNKNOWN == loginType) {
            return;
        }
        provider = createProvider();
        // The default createThirdApi returns null, so a subclass that does not override it fails
        // here with error 10001.
        if (provider == null) {
            callback.onError(10001, new ErrorInfo(10001, ""));
            return;
        }
        // Must be set before provider.login, because the channel reports only through this field.
        provider.callback = new LoginCallback() {
            @Override
            public void onSuccess(String id, String token, Set<String> features) {
                startLoginTask(id, token);
            }

            @Override
            public void onCancel() {
                if (!canFinishWithoutLogin()) {
                    // Cancelling reports 10003 and closes the screen through FlowCallback, unless
                    // a subclass allows finishing without a login; then nothing is reported.
                    callback.onError(10003, new ErrorInfo(10003, ""));
                }
            }

            @Override
            public void onClose() {
                // Closing the channel's page counts as cancelling.
                onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                // Goes through handleError, so a subclass can override it to treat some codes
                // differently.
                handleError(code, new ErrorInfo(code, msg));
            }
        };
        provider.login(activity);
    }

    public abstract void startLoginTask(String channelCode, String thirdToken);

    public void handleError(int error, ErrorInfo errorInfo) {
        callback.onError(error, errorInfo);
    }

    protected boolean canFinishWithoutLogin() {
        return false;
    }

    protected PageActionHandler createPageHandler(Activity activity) {
        return dispatcher;
    }

    public boolean onAction(ServerPacket msg, ApiResult action) {
        return false;
    }

    public boolean isQrAvailable() {
        return false;
    }

    /**
     * Returns the same attached callback; there is no separate configuration object.
     */
    protected FlowCallback createLoginConfig() {
        return callback;
    }
}
