/*
 * Loads the account detail for a user and merges it into the locally stored account. doRequest
 * builds an AccountDetailRequest from the step's token and runs it. handleLoginResult then
 * rebuilds the stored AccountInfo2, including login types, display name and flags, and saves it.
 * When a bind record supplies a preloaded session, dispatch sends successful results to
 * LoginCallback.onLoginResult instead of the normal success path.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;

public class LoginTask extends ApiRequest3<AccountDetail> {

    /**
     * Every override except onLoginResult is empty, so subclasses need only implement
     * onLoginResult.
     */
    public static abstract class LoginCallback extends AccountCallback<AccountDetail> {

        protected LoginCallback(Activity activity, String gameId, LoginScene scene) {
            super(activity, gameId, scene);
        }

        @Override
        public void onError(ErrorInfo error) {

        }

        public abstract void onLoginResult(AccountDetail accountDetail);

        @Override
        public void onTip(String tip, LoginInfo info) {

        }

        @Override
        public void onCodeFailure(int code, ErrorInfo error) {

        }

        @Override
        public void onFailure(ErrorInfo error) {

        }

        @Override
        public void onSuccess(AccountDetail data) {

        }
    }

    private LoginScene config;
    private String userId;
    private String extra;
    private LoginType loginType;
    private AccountInfo3 bindInfo;

    /**
     * Set at the start of each doRequest. It is read later by handleLoginResult (flags) and
     * dispatch (routing).
     */
    boolean preloaded = false;

    public LoginTask(Activity activity, String gameId, LoginScene scene, String userId, String extra,
                     LoginType loginType, boolean loading, AccountCallback<AccountDetail> callback) {
        this(activity, gameId, scene, userId, extra, loginType, null, loading, callback);
    }

    /**
     * Reads the current stored account. The merge is skipped, with nothing saved, when no account
     * exists or when the stored account belongs to a different user.
     */
    private AccountInfo2 handleLoginResult(final ApiStep step, AccountDetail accountDetail) throws ApiException {

        final LoginService loginService = new ServiceFactory(activity, gameId).getLoginService();
        AccountInfo2 info = loginService.fetchAccount();

        // With no stored account, the task fails with error 10001 unless the scene requires an
        // account, in which case null is returned and doRequest carries on.
        if (info == null) {
            if (!LoginScene.isAccountRequired(config)) {
                throw new ApiException(new ErrorInfo(10001, null));
            }

            return info;
        }

        if (!info.userId.equals(userId)) {
            return info;
        }

        // Rebuilds the login types when the list is empty or lacks the type used for this login.
        // It keeps the session's types that the detail supports, in session order, and falls back
        // to a single UNKNOWN entry so the list is never empty.
        if (accountDetail.loginTypes.isEmpty()
                || !accountDetail.loginTypes.contains(loginType)) {

            final ArrayList<LoginType> loginTypes = new ArrayList<>();
            for (LoginType loginType : SdkContext.getSession().getLoginTypes()) {
                if (accountDetail.supports(loginType)) {
                    loginTypes.add(loginType);
                }
            }

            if (loginTypes.isEmpty()) {
                loginTypes.add(LoginType.UNKNOWN);
            }
            accountDetail.loginTypes = loginTypes;
        }

        // a guest-only account shows its guest account name
        String loginName = info.displayName;
        // Example: guest login enabled, loginTypes is [GUEST], and accountNames[0] is non-empty,
        // so that name replaces info.displayName as the login name.
        if (SdkContext.getSession().isGuestEnabled()
                && accountDetail.loginTypes.size() == 1
                && accountDetail.loginTypes.get(0) == LoginType.GUEST
                && !TextUtils.isEmpty(accountDetail.accountNames.get(0))) {
            loginName = accountDetail.accountNames.get(0);
        }

        // The builder creates a new object, so fromCache is captured first and restored
        // afterwards.
        final boolean fromCache = info.fromCache;
        info = new AccountInfo2.AccountBuilder(info.userId, info.loginName, info.ticket,
                loginName, info.sessionToken, accountDetail.displayName,
                accountDetail.loginTypes, info.bindInfo)
                .withExtra(accountDetail.extra)
                .withEmail(info.email)
                .withMobile(info.mobile)
                .withNickname(info.nickname)
                .withRealName(info.realName)
                .withFlags(preloaded ? 0 : info.flags)
                .withBase(info)
                .build();

        info.fromCache = fromCache;
        info.bindFlags = accountDetail.resolveFlags(info.sessionToken);

        step.context.getAccountStore().saveAccount(info);

        return info;
    }

    /**
     * loading true shows the shared loading indicator for this task; false dismisses any
     * indicator. A null loginType is stored as UNKNOWN, so later contains checks never see null.
     */
    public LoginTask(Activity activity, String gameId, LoginScene scene, String userId,
                     String extra, LoginType loginType, AccountInfo3 bindInfo, boolean loading,
                     AccountCallback<AccountDetail> callback) {
        super(activity, gameId, userId, callback);

        if (loading)
            setLoading(LoadingManager.getInstance().show(activity));
        else
            dismissLoading();

        this.loginType = loginType == null ? LoginType.UNKNOWN : loginType;
        this.userId = userId;
        this.extra = extra;
        this.config = scene;
        this.bindInfo = bindInfo;
    }

    @Override
    protected void dispatch(TaskOutcome<AccountDetail> outcome, RequestCallback<AccountDetail> target) {

        // This routing applies only to successful preloaded results and LoginCallback targets.
        // Everything else, including failures, goes through the base dispatch.
        if (preloaded && target instanceof LoginCallback && outcome.success) {
            LoginCallback cb = (LoginCallback) target;
            cb.onLoginResult(outcome.value);
        } else {
            super.dispatch(outcome, target);
        }
    }

    @Override
    protected AccountDetail doRequest(final ApiStep step) throws ApiException {
        // A session counts as preloaded only with a bind record marked autoLogin that has session
        // info, a non-empty ticket and a non-empty user id. Only then is the record attached to
        // the request.
        preloaded = bindInfo != null && bindInfo.autoLogin && bindInfo.sessionInfo != null
                && !TextUtils.isEmpty(bindInfo.ticket) && !TextUtils.isEmpty(bindInfo.userId);
        AccountDetailRequest request = new AccountDetailRequest(step.getTokenData().token, userId, extra);

        if (preloaded) {
            request.setBindInfo(bindInfo);
        }

        RequestExecutor<AccountDetail> executor = new RequestExecutor<>(activity, gameId, step);

        AccountDetail accountDetail = executor.execute(request);

        // Called for its effect on the account store and on accountDetail.loginTypes. An
        // ApiException from it fails the whole task.
        handleLoginResult(step, accountDetail);

        LoginState sdkSession = SdkContext.getSession();
        sdkSession.saveAccount(userId, accountDetail);

        return accountDetail;
    }
}
