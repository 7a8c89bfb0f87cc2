/*
 * Hands out the stored services for one app context and app key: each typed getter calls
 * createService with a ServiceType and casts the result.
 */
package com.netease.mpay.oversea;

import android.content.Context;

public class ServiceFactory {
    private Context appContext;
    private String appKey;

    public ServiceFactory(Context appContext, String appKey) {
        this.appContext = appContext;
        this.appKey = appKey;
    }

    /**
     * Device, login, quick login and SDK config come from each class's getInstance, while host and
     * role build a new object on every call. RECEIPT has no case and gets null.
     */
    private BaseStore createService(ServiceType type) {
        switch (type) {
            case DEVICE:
                return SessionStore.getInstance(appContext, appKey);
            case LOGIN:
                return LoginService.getInstance(appContext, appKey);
            case QUICK_LOGIN:
                return LoginAccount.getInstance(appContext, appKey);
            case HOST:
                return new HostService(appContext, appKey);
            case ROLE:
                return new RoleService(appContext, appKey);
            case SDK_CONFIG:
                return ChannelProvider.getInstance(appContext, appKey);
        }
        return null;
    }

    public SessionStore getDeviceService() {
        return (SessionStore) createService(ServiceType.DEVICE);
    }

    public LoginService getLoginService() {
        return (LoginService) createService(ServiceType.LOGIN);
    }

    public LoginService getAccountStore() {
        // Returns the same result as getLoginService under another name.
        return getLoginService();
    }

    public LoginAccount getQuickLoginService() {
        return (LoginAccount) createService(ServiceType.QUICK_LOGIN);
    }

    public ChannelProvider getSdkConfigService() {
        return (ChannelProvider) createService(ServiceType.SDK_CONFIG);
    }

    public HostService getHostService() {
        return (HostService) createService(ServiceType.HOST);
    }

    /**
     * ROLE and RECEIPT have no public getter in this class.
     */
    private enum ServiceType {
        DEVICE,
        LOGIN,
        QUICK_LOGIN,
        ROLE,
        RECEIPT,
        HOST,
        SDK_CONFIG,
    }
}
