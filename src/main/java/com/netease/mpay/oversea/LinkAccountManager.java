/*
 * Singleton that keeps the game's bind entries and restores a game account linked to a GOOGLE
 * sign-in. isLinked decides from the session flag and those entries whether linking is offered;
 * requestLinkedAccount runs the GOOGLE login through GenericThirdApi, then restore sends the id
 * and token as a LINK_RESTORE_ACCOUNT_PGS login and saves the returned account as a quick-login
 * record.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Set;

/**
 * 游戏配置中可关联的账号渠道
 */
public class LinkAccountManager {
    private static final LinkAccountManager INSTANCE = new LinkAccountManager();
    /**
     * Guarded by this object's lock; setBindInfo and isLinked are synchronized.
     */
    private final ArrayList<BindResponse.BindEntry> entries = new ArrayList<BindResponse.BindEntry>();

    public static LinkAccountManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setBindInfo(ArrayList<BindResponse.BindEntry> accounts) {
        // The entries are copied, so later changes to the caller's list are not seen; null leaves
        // the list empty.
        entries.clear();
        if (accounts != null) {
            entries.addAll(accounts);
        }
    }

    /** the config links accounts (link_account) and offers Google, the channel a linked account is restored from */
    public synchronized boolean isLinked() {
        // The session flag is checked first; when it is off, no entry is looked at.
        if (!SdkContext.getSession().isLinkAccountEnabled()) {
            return false;
        }
        for (BindResponse.BindEntry entry : entries) {
            if (LoginType.GOOGLE == entry.type && entry.enabled) {
                return true;
            }
        }
        return false;
    }

    /** signs in with Google, then the server restores the game account linked to it into this device's records */
    public void requestLinkedAccount(final Activity activity, final ResultCallback<LinkedAccountInfo> callback) {
        GenericThirdApi google = new GenericThirdApi(LoginType.GOOGLE);
        // A close is reported the same as a cancel; success goes on to restore with the id and
        // token.
        google.callback = new LoginCallback() {
            @Override
            public void onSuccess(String id, String token, Set<String> features) {
                restore(activity, id, token, callback);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onClose() {
                callback.onCancel();
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        };
        google.login(activity);
    }

    private void restore(final Activity activity, final String id, final String token, final ResultCallback<LinkedAccountInfo> callback) {
        final String gameId = SdkContext.getInstance().getGameId();
        new ApiRequest3<LinkedAccountInfo>(activity, gameId, null, new RequestCallback<LinkedAccountInfo>() {
            @Override
            public void onSuccess(LinkedAccountInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(int code, ErrorInfo errorInfo) {
                // A missing ErrorInfo is passed on as a null message.
                callback.onFailed(code, errorInfo == null ? null : errorInfo.message);
            }
        }) {
            @Override
            protected LinkedAccountInfo doRequest(ApiStep step) throws ApiException {
                // The GOOGLE id and token go out as a LINK_RESTORE_ACCOUNT_PGS login in the LOGIN
                // scene.
                LoginInfo info = new RequestExecutor<LoginInfo>(activity, gameId, step).execute(new LoginRequest(LoginParams.create(
                        LoginType.LINK_RESTORE_ACCOUNT_PGS, id, token, null, null, false, LoginScene.LOGIN, null), null, false));
                AccountRecord record = new AccountRecord();
                record.accountId = String.valueOf(info.id);
                // The record is saved with the GOOGLE login type and the current time as its login
                // time.
                record.loginType = LoginType.GOOGLE.getId();
                record.account = info.account;
                record.primaryToken = info.token;
                record.loginTime = System.currentTimeMillis();
                new ServiceFactory(activity, gameId).getQuickLoginService().saveRecord(record);
                return new LinkedAccountInfo(record.accountId, record.account);
            }
        }.execute();
    }
}
