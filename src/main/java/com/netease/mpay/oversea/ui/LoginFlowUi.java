/*
 * Drives one login through a third-party or web channel and into the SDK session. createProvider
 * picks the channel for loginType. For web logins, buildLoginUrl builds the URL, which is loaded
 * into the LoginPage2 given to setPage. When the channel returns a token, startLoginTask builds
 * LoginParams and runs a LoginTaskRunner, whose answer goes to handleLoginResult or handleError. A
 * success is saved, may first pass through the register flow, and then completeLogin builds the
 * AccountInfo2, fetches its details and delivers the result as a LoginSuccessEvent or through
 * callback; errors go to bind dialogs, retry, fail or a mapped error code.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.AccountDetail;
import com.netease.mpay.oversea.AccountInfo2;
import com.netease.mpay.oversea.AccountRecord;
import com.netease.mpay.oversea.ApiResult;
import com.netease.mpay.oversea.AppResources;
import com.netease.mpay.oversea.BindingInfo;
import com.netease.mpay.oversea.BirthdayResult;
import com.netease.mpay.oversea.Callback;
import com.netease.mpay.oversea.EmailLoginHost;
import com.netease.mpay.oversea.ErrorInfo;
import com.netease.mpay.oversea.GenericThirdApi;
import com.netease.mpay.oversea.InheritLoginChannel;
import com.netease.mpay.oversea.LoginCallback2;
import com.netease.mpay.oversea.LoginErrorCodes;
import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginLauncher;
import com.netease.mpay.oversea.LoginParams;
import com.netease.mpay.oversea.LoginResult;
import com.netease.mpay.oversea.LoginScene;
import com.netease.mpay.oversea.LoginTask;
import com.netease.mpay.oversea.LoginTaskRunner;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.LoginChannelChecker;
import com.netease.mpay.oversea.LoginUrls;
import com.netease.mpay.oversea.NtPassportResult;
import com.netease.mpay.oversea.OverseaLog;
import com.netease.mpay.oversea.PageItem;
import com.netease.mpay.oversea.PassportApi;
import com.netease.mpay.oversea.PnApi;
import com.netease.mpay.oversea.PsnThirdPartyLogin;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.RegisterCallback;
import com.netease.mpay.oversea.ResultCodes;
import com.netease.mpay.oversea.SdkConfig;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.ServerPacket;
import com.netease.mpay.oversea.SessionStore;
import com.netease.mpay.oversea.SteamApi;
import com.netease.mpay.oversea.ServiceFactory;
import com.netease.mpay.oversea.EventTracker;
import com.netease.mpay.oversea.AccountCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.thirdapi.ThirdApi;
import com.netease.mpay.oversea.trackers.Monitor;
import com.netease.mpay.oversea.widget.DialogHelpers;

import org.json.JSONObject;

/**
 * 登录流程管理类
 *
 */
public class LoginFlowUi extends BaseLoginPage implements Callback<String> {

    /**
     * Optional web page; every method that touches it checks for null, and createPageView finishes
     * the flow when it is missing.
     */
    private LoginPage2 page;

    public LoginFlowUi(Activity activity, SdkConfig config, LoginType loginType, TransmissionData.LoginData loginArgs, FlowCallback callback) {
        super(activity, config, loginType, loginArgs, callback);
        // appKey is the game id from SdkContext, and every LoginTaskRunner built with it logs in
        // for that game.
        appKey = SdkContext.getInstance().getGameId();
    }

    /**
     * Offered when handleError gets a bind ticket without force_bind. Confirm opens a
     * BIND_WITH_TICKET login derived from the current scene's code; it uses the proxy-bind type at
     * sequence 3 if the login expired, and NT_PASSPORT otherwise. Cancel, and a failure of that
     * bind login, both rerun the NT_PASSPORT login from the stored loginParams in the same derived
     * scene, so the user can still log in without binding. When loginParams is null, neither does
     * anything.
     */
    private void showOptionalPassportBindDialog(ErrorInfo errorInfo) {
        final String bind = AppResources.getString(activity, R.string.netease_mpay_oversea__go_bind);
        final String cancel = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
        final String passportName = LoginChannelChecker.getPassportName(activity);
        String message;
        // An expired login gets the proxy guide text with the passport name filled in; any other
        // reason gets the plain bind hint.
        if (errorInfo.isLoginExpired()) {
            message = AppResources.getString(activity, R.string.netease_mpay_oversea__passport_proxy_guide, passportName);
        } else {
            message = AppResources.getString(activity, R.string.netease_mpay_oversea__bind_passport_hint);
        }
        EventTracker.getInstance().trackEvent(activity, "passport_bind");
        DialogHelpers.AlertDialogBuilder.createTwoButton(activity,
                message,
                bind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().trackEvent(activity, "passport_bind", "passport_bind_confirm");
                        TransmissionData.LoginData loginArgs = new TransmissionData.LoginData(LoginScene.BIND_WITH_TICKET.derive(LoginFlowUi.this.loginData.scene.code), null, new LoginCallback2() {
                            @Override
                            public void onSuccess(LoginInfo loginInfo) {
                                LoginFlowUi.this.handleLoginResult(loginInfo);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                // Only a dialog closed with no user becomes error 10003; when a
                                // user exists, onSuccess carries the result instead.
                                if (user == null) {
                                    callback.onError(10003, new ErrorInfo(10003, ""));
                                }
                            }

                            @Override
                            public void onFailure(int error, String reason, int suggestedAction) {
                                BaseLoginPage page = LoginFlowUi.this;
                                if (null != page.loginParams) {
                                    LoginParams loginParams = LoginParams.create(LoginType.NT_PASSPORT,
                                            page.loginParams.userId,
                                            page.loginParams.primaryToken,
                                            page.loginParams.secondaryToken,
                                            page.loginParams.accountId,
                                            true,
                                            LoginScene.BIND_WITH_TICKET.derive(page.loginData.scene.code),
                                            LoginFlowUi.this.loginParams.extra);
                                    // The rebuilt params keep the stored user id, both tokens,
                                    // account id and extra, but force NT_PASSPORT and the derived
                                    // scene. Its answer goes back to handleLoginResult or
                                    // handleError through loginResultHandler.
                                    new LoginTaskRunner(LoginFlowUi.this.activity, LoginFlowUi.this.appKey, loginParams, true, loginResultHandler()).start();
                                }
                            }

                            @Override
                            public void onUserLogout() {
                                callback.onError(10005, new ErrorInfo(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {

                            }
                        }.setAutoClose(true))
                                .withLoginType(errorInfo.isLoginExpired() ? LoginType.NT_PASSPORT_PROXY_BIND.withSequence(3) : LoginType.NT_PASSPORT).setAutoClose(true);
                        LoginLauncher.launch(activity, loginArgs);
                    }
                },
                cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().trackEvent(activity, "passport_bind","passport_bind_cancel");
                        BaseLoginPage page = LoginFlowUi.this;
                        if (null != page.loginParams) {
                            LoginParams loginParams = LoginParams.create(LoginType.NT_PASSPORT,
                                    page.loginParams.userId,
                                    page.loginParams.primaryToken,
                                    page.loginParams.secondaryToken,
                                    page.loginParams.accountId,
                                    true,
                                    LoginScene.BIND_WITH_TICKET.derive(page.loginData.scene.code),
                                    LoginFlowUi.this.loginParams.extra);
                            new LoginTaskRunner(LoginFlowUi.this.activity, LoginFlowUi.this.appKey, loginParams, true, loginResultHandler()).start();
                        }
                    }
                })
                .setTracking("login_bind_passport_guide_optional", "confirm", "cancel").show();
    }

    @Override
    public void onPause() {
        // Only the page is paused; no other state of the flow changes.
        if (null != page) {
            page.pausePage();
        }
    }

    @Override
    public void onResume() {
        if (null == page) {
            return;
        }
        // The page is not restarted here; a page that reports itself inactive is paused again.
        if (!page.isPageActive()) {
            page.pausePage();
        }
    }

    @Override
    protected ThirdApi createProvider() {
        switch (loginType) {
            case STEAM:
                return new SteamApi();
            case PSN:
                return new PsnThirdPartyLogin();
            case INHERIT:
                return new InheritLoginChannel();
            case NT_PASSPORT_UPDATE:
            case NT_PASSPORT_WEB:
            case NT_PASSPORT_PROXY_BIND:
                return new PassportApi();
            case PN:
                return new PnApi();
            case NT_EMAIL:
                // the email and password are typed on EmailLoginPage, whose sign-in comes to onAction
                return new ThirdApi() {
                    @Override
                    public LoginType getLoginType() {
                        return LoginType.NT_EMAIL;
                    }

                    @Override
                    public void login(Activity activity, boolean switchAccount) {
                        // The host is attached before the page opens, so the email page has this
                        // flow's callback from the start.
                        sdkConfig.attach(new EmailLoginHost("email_login", null, callback));
                        sdkConfig.navigator.open(new PageItem("email_login", loginData));
                    }
                };
            default:
                return new GenericThirdApi(loginType);
        }
    }

    public void reload() {
        if (null != page) {
            page.reload();
        }
    }

    public View getPageView() {
        return null != page ? page.getView() : null;
    }

    /**
     * Builds the web login URL. For a known channel type other than INHERIT, the ids and ticket
     * come from the quick-login record in scenes that use account records, and from the stored
     * account otherwise. UNKNOWN and INHERIT return loginData.url instead, or null when it is
     * empty or loginData is null.
     */
    protected String buildLoginUrl() {
        // 未曾登录过游戏
        if (accountInfo == null)
            accountInfo = new ServiceFactory(activity, appKey).getLoginService().loadAccount();

        if (loginType != LoginType.UNKNOWN && loginType != LoginType.INHERIT) {
            String oldId = null, oldTicket = null, newId = null;
            if (LoginScene.usesAccountRecord(loginData.scene)) {
                // 快速登录
                AccountRecord record = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getRecord(loginData.accountId);
                if (null != record) {
                    oldId = record.primaryToken;
                }
                // Only in QUICK_LOGIN_BIND does the record fill newId and oldTicket too. For
                // example, a record with primaryToken p and secondaryToken s gives oldId p, newId
                // p and oldTicket s; other record scenes get only oldId p.
                if (LoginScene.QUICK_LOGIN_BIND == loginData.scene &&
                        null != record) {
                    newId = record.primaryToken;
                    oldTicket = record.secondaryToken;
                }
            } else if (accountInfo != null) {
                oldId = accountInfo.userId;
                // newId and oldTicket are filled only for the three bind scenes; other scenes send
                // just the stored user id as oldId.
                if (LoginScene.BIND_USER == loginData.scene ||
                        LoginScene.API_BIND == loginData.scene ||
                        LoginScene.PASSPORT_ANONYMOUS_UPDATE == loginData.scene) {
                    newId = accountInfo.userId;
                    oldTicket = accountInfo.token;
                }
            }
            // Sends the device binding's user id, or an empty string when no binding is saved.
            BindingInfo info = new ServiceFactory(activity, appKey).getDeviceService().getBindingInfo();
            return LoginUrls.builder.buildUrl(activity, appKey, info != null ? info.userId : "", oldId, newId, oldTicket, loginData.scene, loginType);
        } else {
            return loginData != null && !TextUtils.isEmpty(loginData.url) ? loginData.url : null;
        }

    }

    public void showPage() {
        if(page !=null)
            page.show();
    }

    public void hidePage() {
        if (null != page) {
            page.hide();
        }
    }

    public void setPage(LoginPage2 page) {
        this.page = page;
    }

    /**
     * Needs setPage first. With no page or no URL, the flow dispatches a FinishEvent, flushes it
     * at once and returns null instead of a view.
     */
    public View createPageView(int miniVersion, ViewGroup attachSurfaceView, LoginPage2.LoginPageListener pageListener) {
        String url = buildLoginUrl();
        OverseaLog.debug("url:" + url);
        if (TextUtils.isEmpty(url) || null == page) {
            eventDispatcher.dispatch(new FlowCallback.FinishEvent(), loginData.getArgs());
            eventDispatcher.flush();
            return null;
        } else {
            // Token tracing starts only for traceable scenes; handleError and completeLogin close
            // it with traceGetTokenDone.
            if (null != loginType && LoginScene.isTraceable(loginData.scene)) {
                Monitor.getInstance().traceGetTokenStart(loginData.scene.name(), loginType.getTypeName(), true);
            }

        }
        // The URL and listener are set before createView builds the view.
        page.loadUrl(url);
        page.setListener(pageListener);
        return page.createView(miniVersion, attachSurfaceView);
    }

    @Override
    public void startLoginTask(String channelCode, String third_token) {
        if (null != page) {
            page.hide();// 隐藏网页
        }
        if (fromCache) {
            LoginType loginType = provider.getLoginType();
            String accountId;
            // For a cached login, the account id is the quick-login account in record scenes,
            // otherwise the stored account's user id, or null when there is none. No stored tokens
            // are passed, and the flag is false.
            if (LoginScene.usesAccountRecord(loginData.scene)) {
                accountId = loginData.accountId;
            } else {
                accountId = (null != accountInfo) ? accountInfo.userId : null;
            }
            loginParams = LoginParams.create(loginType, third_token, null, null, accountId, false, loginData.scene, provider.getExtra(activity, channelCode, third_token));
            loginParams.channel = channelCode;
            loginParams.userId = third_token;
            OverseaLog.debug("Event:LoginTask state:" + callback + ", this:" + this);
        } else {
            String accountId = null, accountToken = null, newId = null;
            if (useStoredAccount) {
                // Stored credentials come from the quick-login record or the saved account. Both
                // stay null when neither exists or when useStoredAccount is false.
                if (LoginScene.usesAccountRecord(loginData.scene)) {
                    AccountRecord record = new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getQuickLoginService().getRecord(loginData.accountId);
                    if (null != record) {
                        accountId = record.primaryToken;
                    }
                    if (null != record) {
                        accountToken = record.secondaryToken;
                    }
                } else if (accountInfo != null) {
                    accountId = accountInfo.userId;
                    accountToken = accountInfo.token;
                }
            }
            LoginType loginType = provider.getLoginType();
            // newId follows the same rule as the cached branch's account id: the quick-login
            // account in record scenes, else the stored user id or null.
            if (LoginScene.usesAccountRecord(loginData.scene)) {
                newId = loginData.accountId;
            } else {
                newId = (null != accountInfo) ? accountInfo.userId : null;
            }
            loginParams = LoginParams.create(loginType, third_token, accountId, accountToken, newId, true, loginData.scene, provider.getExtra(activity, channelCode, third_token));
            loginParams.channel = channelCode;
            loginParams.userId = third_token;
            OverseaLog.debug("Event:LoginTask state:" + callback + ", this:" + this);
        }
        new LoginTaskRunner(activity, appKey, loginParams, true, loginResultHandler()).start();
    }

    /** The answer of the mpay login, as the web page's: a login is kept and completed by handleLoginResult, a failure goes to handleError. */
    private FlowCallback loginResultHandler() {
        // A new FlowCallback for each task; it routes only the login result and the error back
        // into this flow.
        return new FlowCallback(activity) {
            @Override
            public void onLoginResult(String userId, LoginInfo info, boolean isGuest) {
                handleLoginResult(info);
            }

            @Override
            public void onError(int code, ErrorInfo error) {
                LoginFlowUi.this.handleError(code, error);
            }
        };
    }

    /** EmailLoginPage's sign-in (NtPassportResult of NT_EMAIL) logs in with its email and password. */
    @Override
    public boolean onAction(ServerPacket msg, ApiResult action) {
        // Returns false, leaving the action unhandled, unless this flow is NT_EMAIL and the action
        // is an NtPassportResult whose own type is NT_EMAIL.
        if (LoginType.NT_EMAIL != loginType || !(action instanceof NtPassportResult)
                || LoginType.NT_EMAIL != ((NtPassportResult) action).loginType) {
            return false;
        }
        NtPassportResult email = (NtPassportResult) action;
        // The email account goes in as the user id and its token as the primary token, with no
        // secondary token, account id or extra.
        loginParams = LoginParams.create(LoginType.NT_EMAIL, email.account, email.token, null, null, true, loginData.scene, null);
        new LoginTaskRunner(activity, appKey, loginParams, true, loginResultHandler()).start();
        return true;
    }

    /**
     * Shown when handleError sees a locked account. Confirm opens an NT_EMAIL bind login in a
     * BIND_WITH_TICKET scene derived from the current one; cancel reports the original error code
     * with ErrorInfo 10003.
     */
    private void showForceEmailBindDialog(final int error, final ErrorInfo errorInfo) {
        final String bind = AppResources.getString(activity, R.string.netease_mpay_oversea__go_bind);
        final String cancel = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_cancel);
        final String email = AppResources.getString(activity, R.string.netease_mpay_oversea__force_bind_email_account_hint);
        if (null != errorInfo.toJson()) {
            // The ticket is stored before the dialog is shown, so it is already in the ticket
            // store whichever button is pressed.
            SdkContext.getSession().getTicketStore().setBindTicket(errorInfo.toJson().optString("bind_ticket", null));
        }
        DialogHelpers.AlertDialogBuilder.createTwoButton(activity,
                email,
                bind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TransmissionData.LoginData loginArgs = new TransmissionData.LoginData(LoginScene.BIND_WITH_TICKET.derive(LoginFlowUi.this.loginData.scene.code), email, new LoginCallback2() {
                            @Override
                            public void onSuccess(LoginInfo loginInfo) {
                                LoginFlowUi.this.handleLoginResult(loginInfo);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                if (user == null) {
                                    callback.onError(10003, new ErrorInfo(10003, ""));
                                }
                            }

                            @Override
                            public void onFailure(int error, String reason, int suggestedAction) {
                                // Error 1000 becomes ErrorInfo 10003 with an empty reason; any
                                // other error becomes 10001 with its reason. The raw error is
                                // still passed as the code.
                                callback.onError(error, new ErrorInfo(error == 1000 ? 10003 : 10001, error == 1000 ? "" : reason));
                            }

                            @Override
                            public void onUserLogout() {
                                callback.onError(100, new ErrorInfo(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {

                            }
                        }.setAutoClose(true))
                                .withLoginType(LoginType.NT_EMAIL).setAutoClose(true);
                        LoginLauncher.launch(activity, loginArgs);

                    }
                },
                cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onError(error, new ErrorInfo(10003, ""));
                    }
                })
                .setTracking("login_bind_email_guide", "confirm", "cancel").show();
    }

    @Override
    public void handleError(int error, ErrorInfo errorInfo) {
        // tryHandle returning true means the email login page took the error, so nothing more is
        // done here.
        if (LoginType.NT_EMAIL == loginType && dispatcher.tryHandle(new LoginResult(errorInfo))) {
            return; // shown on the email login page
        }
        if (errorInfo.isAccountLocked()) {
            showForceEmailBindDialog(error, errorInfo);
            return;
        }
        // The ticket from the error JSON is stored even when it is null. Without a ticket, the
        // mapped error is reported. With one, force_bind chooses between the dialog without a
        // cancel button and the optional one.
        if (errorInfo.isRealNameRequired() || errorInfo.isLoginExpired()) {
            JSONObject param = errorInfo.toJson();
            boolean forceBind = false;
            String ticket = null;
            if (null != param) {
                forceBind = param.optBoolean("force_bind", false);
                ticket = param.optString("bind_ticket", null);
                SdkContext.getSession().getTicketStore().setBindTicket(ticket);
            }
            if (TextUtils.isEmpty(ticket)) {
                callback.onError(LoginErrorCodes.mapCode(error), errorInfo);
                return;
            }
            if (forceBind) {
                showForcePassportBindDialog(errorInfo);
            } else {
                showOptionalPassportBindDialog(errorInfo);
            }
            return;
        }
        // Retryable errors clear the stored token and the saved account, so the retry does not
        // reuse them. Record scenes are skipped, since their account comes from quick-login
        // records.
        if (LoginErrorCodes.isRetryable(error)) {
            if (null != accountInfo && !LoginScene.usesAccountRecord(loginData.scene)) {
                accountInfo.token = null;
                new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().clearAccount();
            }
            // Every failure branch closes the token trace with the same arguments and the raw
            // error code before reporting.
            if (null != loginType && LoginScene.isTraceable(loginData.scene)) {
                Monitor.getInstance().traceGetTokenDone(loginData.scene.name(), loginType.getTypeName(), "", 10, error, true);
            }

            callback.onRetry(errorInfo);


        } else if (LoginErrorCodes.isBlocking(error)) {
            if (null != loginType && LoginScene.isTraceable(loginData.scene)) {
                Monitor.getInstance().traceGetTokenDone(loginData.scene.name(), loginType.getTypeName(), "", 10, error, true);
            }
            callback.onFail(errorInfo);
        } else {
            if (null != loginType && LoginScene.isTraceable(loginData.scene)) {
                Monitor.getInstance().traceGetTokenDone(loginData.scene.name(), loginType.getTypeName(), "", 10, error, true);
            }
            // In the INHERIT_LOGIN, DYNAMIC_WEB and SET_SECOND_PWD scenes, any other error is
            // reported as 10003 with empty text instead of the mapped code.
            if (null != loginData &&
                    (loginData.scene == LoginScene.INHERIT_LOGIN ||
                            loginData.scene == LoginScene.DYNAMIC_WEB ||
                            loginData.scene == LoginScene.SET_SECOND_PWD)) {
                callback.onError(10003, new ErrorInfo(10003, ""));
            } else {
                callback.onError(LoginErrorCodes.mapCode(error), errorInfo);
            }
        }
    }

    /**
     * Saves the login to the session and the device binding before anything else. When minorStatus
     * is 300, it launches the LOGIN_REGISTER_LVU flow and waits for its result; otherwise it
     * completes the login at once.
     */
    public void handleLoginResult(final LoginInfo loginResult) {
        SdkContext.getSession().saveLoginInfo(loginResult);
        // the device's binding: the user and the key of its cloud backup (RestoreProxy)
        SessionStore.getInstance(activity, appKey).saveBindingInfo(new BindingInfo(String.valueOf(loginResult.id), loginResult.sessionKey));
        if (loginResult.minorStatus == 300) {
            // The register step stores the returned username and token in the ticket store. A null
            // birthday result is reported as error 10001; otherwise its minorStatus and isoCode
            // replace those in loginResult before completeLogin runs.
            LoginLauncher.launchForResult(activity, ResultCodes.fromCode(300), new TransmissionData.LoginData(LoginScene.LOGIN_REGISTER_LVU, new RegisterCallback() {
                @Override
                public void onSuccess(String username, String token, BirthdayResult birthdayResult) {
                    SdkContext.getSession().getTicketStore().token = token;
                    SdkContext.getSession().getTicketStore().userId = username;
                    if (null == birthdayResult) {
                        handleError(10001, new ErrorInfo(10001, ""));
                    } else {
                        loginResult.minorStatus = birthdayResult.minorStatus;
                        loginResult.isoCode = birthdayResult.isoCode;
                        completeLogin(loginResult);
                    }
                }

                @Override
                public void onFailure(int error, String reason, int suggestedAction) {
                    handleError(error, new ErrorInfo(error, reason));
                }
            }).setRequireResult(true));
        } else {
            completeLogin(loginResult);
        }

    }

    /**
     * Works like showOptionalPassportBindDialog but has no cancel button. A failed bind is
     * reported to callback instead of falling back to a plain passport login.
     */
    private void showForcePassportBindDialog(final ErrorInfo errorInfo) {
        final String bind = AppResources.getString(activity, R.string.netease_mpay_oversea__go_bind);
        final String passportName = LoginChannelChecker.getPassportName(activity);
        String message;
        if (errorInfo.isLoginExpired()) {
            message = AppResources.getString(activity, R.string.netease_mpay_oversea__passport_proxy_guide, passportName);
        } else {
            message = AppResources.getString(activity, R.string.netease_mpay_oversea__bind_passport_hint);
        }
        if (null != errorInfo.toJson()) {
            SdkContext.getSession().getTicketStore().setBindTicket(errorInfo.toJson().optString("bind_ticket", null));
        }
        EventTracker.getInstance().trackEvent(activity, "passport_bind");
        DialogHelpers.AlertDialogBuilder.createTwoButton(activity,
                message,
                bind,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.getInstance().trackEvent(activity, "passport_bind", "passport_bind_confirm");
                        TransmissionData.LoginData loginArgs = new TransmissionData.LoginData(LoginScene.BIND_WITH_TICKET.derive(LoginFlowUi.this.loginData.scene.code), null, new LoginCallback2() {
                            @Override
                            public void onSuccess(LoginInfo loginInfo) {
                                LoginFlowUi.this.handleLoginResult(loginInfo);
                            }

                            @Override
                            public void onDialogFinish(User user) {
                                if (user == null) {
                                    callback.onError(10003, new ErrorInfo(10003, ""));
                                }
                            }

                            @Override
                            public void onFailure(int error, String reason, int suggestedAction) {
                                callback.onError(error, new ErrorInfo(error, ""));
                            }

                            @Override
                            public void onUserLogout() {
                                callback.onError(10005, new ErrorInfo(10005, ""));
                            }

                            @Override
                            public void onLoginSuccess(User user) {

                            }
                        }.setAutoClose(true))
                                .withLoginType(errorInfo.isLoginExpired() ? LoginType.NT_PASSPORT_PROXY_BIND.withSequence(3) : LoginType.NT_PASSPORT).setAutoClose(true);
                        LoginLauncher.launch(activity, loginArgs);
                    }
                },
                null,
                null)
                .setTracking("login_bind_passport_guide_force", "confirm", "cancel").show();
    }

    /**
     * Saves the account at once, then fetches its details. Every outcome of that fetch continues
     * to proceedLogin, so a failed detail fetch never blocks the login. Only a success stores the
     * detail in the session and sets detailName for this flow's login type.
     */
    private void requestAccountInfo(final LoginInfo loginResult,
                                    final boolean isGuest,
                                    final AccountInfo2 accountInfo) {
        new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().saveAccount(accountInfo);
        // 获取账号详细信息
        new LoginTask(activity, SdkContext.getInstance().getGameId(), loginData.scene, accountInfo.userId, accountInfo.token, accountInfo.type, false, new AccountCallback<AccountDetail>(activity, SdkContext.getInstance().getGameId(), loginData.scene) {
            @Override
            public void onSuccess(AccountDetail accountDetail) {
                SdkContext.getSession().putAccountDetail(accountInfo.userId, accountDetail);
                accountInfo.detailName = accountDetail.getDetailFor(LoginFlowUi.this.loginType);
                proceedLogin(accountInfo, loginResult, isGuest);
            }

            @Override
            public void onFailure(int error, ErrorInfo errorInfo) {
                // 未能获取账号详细信息
                proceedLogin(accountInfo, loginResult, isGuest);
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // 未能获取账号详细信息
                proceedLogin(accountInfo, loginResult, isGuest);
            }

            @Override
            public void onRedirect(String redirectUrl, LoginInfo params) {
                proceedLogin(accountInfo, loginResult, isGuest);
            }

            @Override
            public void onAccountError(ErrorInfo errorInfo) {
                // 未能获取账号详细信息
                proceedLogin(accountInfo, loginResult, isGuest);
            }
        }).execute();
    }

    public void completeLogin(final LoginInfo loginResult) {

        // Silent scenes other than BIND_RESET_PWD mark the session as inherited.
        if (LoginScene.isSilent(loginData.scene) && loginData.scene != LoginScene.BIND_RESET_PWD) {
            SdkContext.getSession().setInherit(true);
        }
        LoginType loginType = this.loginType;
        // When this flow's type is not among the pending types, the first pending type is used for
        // the guest check. For example, pendingTypes [GUEST] with a non-guest flow type gives
        // isGuest true.
        if (null != loginResult.pendingTypes && !loginResult.pendingTypes.isEmpty()) {
            if (!loginResult.pendingTypes.contains(loginType)) {
                loginType = loginResult.pendingTypes.get(0);
            }
        }
        // A result without a login type takes this flow's type; deliverLoginResult later
        // overwrites it with the account's type.
        if(null == loginResult.loginType){
            loginResult.loginType = this.loginType;
        }
        boolean isGuest = LoginType.GUEST == loginType;
        // The account is built with this.loginType, not the pending type chosen above, which only
        // feeds isGuest.
        AccountInfo2 accountInfo = new AccountInfo2.AccountBuilder(String.valueOf(loginResult.id), loginResult.account, loginResult.nickname, loginResult.token, this.loginType, loginResult.channelCode, loginResult.pendingTypes, loginResult.expireTime)
                .withAccount(this.accountInfo)
                .withServerId(loginResult.serverId)
                .withLoginTime(loginResult.loginTime)
                .withMinorStatus(loginResult.minorStatus)
                .withPassportId(loginResult.passportId)
                .withScene(loginData.scene)
                .build();
        accountInfo.loginToken = loginResult.loginToken; // TokenRefresher refreshes with it
        SdkContext.getSession().setCurrentType(accountInfo.type);
        // The success trace is recorded right after requestAccountInfo is called, without waiting
        // for the detail fetch to answer.
        requestAccountInfo(loginResult, isGuest, accountInfo);
        if (null != this.loginType && LoginScene.isTraceable(loginData.scene)) {
            Monitor.getInstance().traceGetTokenDone(loginData.scene.name(), this.loginType.getTypeName(), "", 0, 0, true);
        }
    }

    /**
     * A null or guest account goes through GuestCheck when the session requires it; the result is
     * delivered whatever GuestCheck answers.
     */
    private void proceedLogin(final AccountInfo2 ak,
                              final LoginInfo loginResult,
                              final boolean isGuest) {
        // 游客提示
        if ((ak == null ||
                ak.type == LoginType.GUEST) &&
                SdkContext.getSession().isGuestCheckRequired(activity)
        ) {
            GuestCheck.check(activity, new GuestCheck.GuestCheckListener() {
                @Override
                public void onResult(boolean success) {
                    deliverLoginResult(loginResult, isGuest, ak);
                }
            });
        } else {
            deliverLoginResult(loginResult, isGuest, ak);
        }
    }

    /**
     * A login that did not come from cache has its account saved, and loginResult.loginType is set
     * to the account's type before delivery.
     */
    private void deliverLoginResult(final LoginInfo loginResult,
                                    final boolean isGuest,
                                    final AccountInfo2 ak) {
        // 游戏登录成功回调
        if (!fromCache) {
            // 保存AK
            new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().saveAccount(ak);
        }
        // 设置后续游戏回调结果中的登录方式
        loginResult.loginType = ak.type;

        // With loginData present, the account is saved and a LoginSuccessEvent is dispatched
        // carrying the binding's user id, or an empty string when none exists. INHERIT logins show
        // a success dialog first. Without loginData, the result goes straight to
        // callback.onLoginResult.
        BindingInfo bindingInfo = SessionStore.getInstance(activity, SdkContext.getInstance().getGameId()).getBindingInfo();
        if (null != loginData) {
            new ServiceFactory(activity, SdkContext.getInstance().getGameId()).getLoginService().saveAccount(ak);
            if (LoginType.INHERIT == loginType) {
                showInheritLoginSuccess(loginResult, bindingInfo);
            } else {
                eventDispatcher.dispatch(new FlowCallback.LoginSuccessEvent(loginData.scene, bindingInfo != null ? bindingInfo.userId : "", loginResult), loginData.getArgs());
            }
        } else {
            callback.onLoginResult(bindingInfo != null ? bindingInfo.userId : "", loginResult, isGuest);
        }
    }

    /**
     * Adds the guest bind tip when the result is a guest login. The success event is dispatched
     * only when the user presses the button.
     */
    private void showInheritLoginSuccess(final LoginInfo loginResult, final BindingInfo info) {
        String message = AppResources.getString(activity, R.string.netease_mpay_oversea__inherit_login_success);
        // 如果登录成功后账号类型为游客帐号，则增加游客帐号绑定说明
        if (LoginType.GUEST == loginResult.loginType) {
            message += "\n" + AppResources.getString(activity, R.string.netease_mpay_oversea__login_guest_bind_tips);
        }
        final String sure = AppResources.getString(activity, R.string.netease_mpay_oversea__confirm_sure);
        DialogHelpers.AlertDialogBuilder.createOneButton(activity,
                message,
                sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eventDispatcher.dispatch(new FlowCallback.LoginSuccessEvent(loginData.scene, info != null ? info.userId : "", loginResult), loginData.getArgs());
                    }
                })
                .show();
    }

    @Override
    public void onFinish(String action) {

        // The finish event records whether the session holds a user token.
        eventDispatcher.dispatch(new FlowCallback.FinishEvent(!TextUtils.isEmpty(SdkContext.getSession().getUserToken())), loginData.getArgs());
    }

    @Override
    protected boolean canFinishWithoutLogin() {
        return false;
    }
}
