package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.widget.DialogHelpers;

/**
 * Fetches startup settings when there is no valid session; otherwise runs the pending action
 * directly.
 */
public class LoginFlow {

    /**
     * With a valid session, the loading UI is dismissed first. A null runnable is reported as
     * failure -1.
     */
    private void checkAndRun(Activity activity, SdkContext.FailureCallback callback, Runnable runnable) {
        if (!SdkContext.getSession().isSessionValid()) {
            fetchSettings(activity, runnable, callback);
        } else {
            LoadingManager.getInstance().dismiss();
            if (runnable != null) {
                runnable.run();
            } else {
                callback.onFailure(-1, "Doing Nothing!!!");
            }
        }
    }

    /**
     * @param activity 当前上下文
     * @param callback 结果回调
     * @throws Exception callback 为空时抛出
     */
    public void login(Activity activity, SdkContext.FailureCallback callback, Runnable runnable) throws Exception {
        // A null callback throws before anything else. A null or finishing activity is reported
        // through the callback with -1, and nothing else runs.
        if (callback == null) {
            throw new Exception("AppCallback is null");
        }

        if (activity == null || activity.isFinishing()) {
            callback.onFailure(-1, "Activity is null or Activity is finishing");
            return;
        }
        checkAndRun(activity, callback, runnable);
    }

    /**
     * 拉取游戏设置并恢复设备数据后继续登录
     */
    void verifyAndLogin(final Activity activity, final Runnable runnable, final SdkContext.FailureCallback callback) {

        final String gameId = SdkContext.getInstance().getGameId();
        DeviceIdUtil.getDeviceId(activity, SdkContext.getInstance().getGameId());

        new SettingsRequest(activity, gameId, new RequestCallback<GameSettings>() {
            @Override
            public void onSuccess(GameSettings data) {
                restoreDeviceData(activity, gameId, new Runnable() {
                    @Override
                    public void run() {
                        runPendingLogin();
                    }
                });
            }

            private void runPendingLogin() {
                // runnable runs on success, failure and cancel alike, so the lookup never blocks
                // login.
                if (LinkAccountManager.getInstance().isLinked()) {
                    LinkAccountManager.getInstance().requestLinkedAccount(activity, new ResultCallback<LinkedAccountInfo>() {
                        @Override
                        public void onSuccess(LinkedAccountInfo result) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onFailed(int error, String desc) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
                } else {
                    if (runnable != null) {
                        runnable.run();
                    }
                }

                // Not chained to the linked-account callbacks.
                syncAccountState(activity);
            }

            @Override
            public void onFailure(final int code, final ErrorInfo error) {
                DialogHelpers.AlertDialogBuilder.create(activity, error, new DialogHelpers.DialogCallback() {
                    @Override
                    public void onClick() {
                        // Same mapping as FailureRetryListener, 10004 to 1001 and any other code
                        // to 1002. It is reported only after the user clicks the dialog.
                        callback.onFailure(10004 == code ? 1001 : 1002, error.message);
                    }
                }).show();
            }
        }).execute();
    }

    private void fetchSettings(final Activity activity, final Runnable runnable, final SdkContext.FailureCallback callback) {
        // StartupCallback holds this flow so its listeners can call verifyAndLogin later.
        new StartupTask(activity, SdkContext.getInstance().getGameId(), true, new StartupCallback(this, activity, runnable, callback)).execute();

    }

    /**
     * Syncs only with a valid session. A new sync starts when there is no stored info, the stored
     * info belongs to another account, or expireTime (epoch ms) has passed.
     */
    public void syncAccountState(Context context) {
        ChannelProvider channelProvider = new ServiceFactory(context, SdkContext.getInstance().getGameId()).getHostService();
        SyncInfo syncInfo = channelProvider.fetchSyncInfo();
        if (SdkContext.getSession().isSessionValid()) {
            if (syncInfo == null ||
                    !syncInfo.accountId.equals(SdkContext.getSession().getAccount().accountId) ||
                    System.currentTimeMillis() > syncInfo.expireTime) {
                new SyncTask(context, SdkContext.getInstance().getGameId(), SdkContext.getSession().getAccount()).start();
            }
        }
    }

    private void restoreDeviceData(final Activity activity, final String appKey, final Runnable runnable) {
        // the cloud backup of this device's logins, uploaded when the screen closes (MpayActivity.onDestroy)
        RestoreProxy.getInstance().init(activity, appKey);
        // Restore is attempted at most once per stored session result. runnable runs on every
        // path.
        final SessionStore channelService = new ServiceFactory(activity, appKey).getSdkConfigService();
        SessionResult sessionResult = channelService.getSessionResult();
        if (sessionResult.dataRestored) {
            OverseaLog.debug("DataRestore: not first open, ignore.");
            runnable.run();
            return;
        }

        // Saved before the request, so a failed or interrupted recovery is never retried.
        sessionResult.dataRestored = true;
        channelService.saveSessionResult(sessionResult);

        if (!SdkContext.getSession().needDeviceRecovery()) {
            OverseaLog.debug("DataRestore: need_device_recovery false, ignore.");
            runnable.run();
            return;
        }

        new RecoveryRequest(activity, appKey, new RequestCallback<RecoveryData>() {
            @Override
            public void onSuccess(RecoveryData data) {
                OverseaLog.debug("DataRestorerestore onSuccess: " + data);
                runnable.run();
            }

            @Override
            public void onFailure(int error, ErrorInfo errorInfo) {
                OverseaLog.debug("DataRestorerestore onFailure: " + error + " " + (errorInfo == null ? null : errorInfo.message));
                runnable.run();
            }
        }).execute();
    }
}
