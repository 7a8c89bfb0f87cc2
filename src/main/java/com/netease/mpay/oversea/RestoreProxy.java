/*
 * Backs up the locally saved login records to the server and restores them from recovery data. It
 * is a process-wide singleton. init must run first, because it sets the activity, game id and
 * ServiceFactory and seeds the snapshot from stored user data. uploadLoginData sends records only
 * when restore is enabled, binding info is valid and the collected list differs from the snapshot;
 * a successful upload updates the snapshot and persists its entries. recoverLoginData replaces the
 * key and saves only those restored records whose login type is still enabled.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账号数据云备份/恢复代理。
 */
public class RestoreProxy {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private volatile static RestoreProxy instance;

    private Activity activity;
    private String gameId;
    private ServiceFactory loginStore;
    /**
     * Loaded in init and updated after each successful upload. Each upload is compared against
     * this snapshot.
     */
    private final LoginDataSnapshot snapshot = new LoginDataSnapshot();

    private RestoreProxy() {
    }

    public static RestoreProxy getInstance() {
        if (instance == null) {
            synchronized (RestoreProxy.class) {
                if (instance == null) {
                    instance = new RestoreProxy();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
        loginStore = new ServiceFactory(activity, gameId);
        UserData userData = UserDataStore.getInstance(this.activity, this.gameId).getUserData();
        snapshot.load(userData, SdkContext.getSession().getRestoreSettings());
    }

    public void uploadLoginData() {
        OverseaLog.debug("RestoreProxy: Enter uploadLoginData");
        if (!SdkContext.getSession().isRestoreEnabled()) {
            OverseaLog.debug("RestoreProxy: uploadLoginData, not enabled, ignore");
            return;
        }
        BindingInfo bindingInfo = loginStore.getDeviceService().getBindingInfo();
        if (bindingInfo == null || bindingInfo.isInvalid()) {
            OverseaLog.debug("RestoreProxy: uploadLoginData, encKey invalid, ignore");
            return;
        }

        // The current restore settings are applied before collecting, so the change check uses the
        // latest configuration.
        snapshot.applySettings(SdkContext.getSession().getRestoreSettings());
        final LoginAccount currentAccount = loginStore.getQuickLoginService();
        final List<AccountRecord> accountList = snapshot.collect(currentAccount.getRecords());
        if (!snapshot.hasChanged(accountList)) {
            OverseaLog.debug("RestoreProxy: uploadLoginData, not changed, ignore");
            return;
        }

        new VoidRequestTask(
                activity, gameId,
                LoginDataSnapshot.encode(accountList),
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void ignore) {
                        OverseaLog.debug("RestoreProxy: Upload onSuccess");
                        // The stored entries are updated only on success. After a failure, the
                        // next call finds the same change and tries again.
                        snapshot.markUploaded(accountList);
                        UserData userData = UserDataStore.getInstance(activity, gameId).getUserData();
                        userData.restoreEntries = snapshot.encodedEntries;
                        UserDataStore.getInstance(activity, gameId).setUserData(userData);
                    }

                    @Override
                    public void onFailure(int state, ErrorInfo error) {
                        OverseaLog.debug("RestoreProxy: Upload onFailure: " + state + " " + (error == null ? null : error.message));
                    }
                }).execute();
    }

    public void recoverLoginData(RecoveryData data) {
        OverseaLog.debug("RestoreProxy: recoverLoginData");

        if (data == null) {
            return;
        }

        String oldKey = data.oldKey;
        String newKey = data.newKey;
        // The key update runs whenever data is non-null, even if there is no snapshot to restore.
        loginStore.getLoginService().updateKey(oldKey, newKey);
        if (data.snapshot == null) {
            return;
        }
        // When there are no encoded entries, saveRecords is not called.
        if (!data.snapshot.encodedEntries.isEmpty()) {
            ArrayList<AccountRecord> accountList = LoginEntryCodec.decode(data.snapshot.encodedEntries);
            // 保证当前的登陆方式是配置允许的那些
            Iterator<AccountRecord> iter = accountList.iterator();
            while (iter.hasNext()) {
                AccountRecord record = iter.next();
                // Null records and records whose login type is disabled in the session are dropped
                // before saving.
                if (record == null || !SdkContext.getSession().isLoginTypeEnabled(LoginType.fromId(record.loginType))) {
                    OverseaLog.debug("RestoreProxy: recoverLoginData remove: " + record);
                    iter.remove();
                }
                else if (record.loginType == LoginType.GUEST.getId() && TextUtils.isEmpty(record.accountId)) {
                    // 移除没有账号信息的游客记录
                    OverseaLog.debug("RestoreProxy: recoverLoginData remove empty guest: " + record);
                    iter.remove();
                }
            }
            loginStore.getLoginService().saveRecords(accountList);
        }
    }
}
