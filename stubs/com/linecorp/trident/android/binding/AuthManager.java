// Stand-in for LINE Games' Trident SDK (com.linecorp.trident, not served by any registry): LINE sign-in.
// No LINE account is on this device, so signIn fails, until setDeviceAccount (called by a test) puts one there.
package com.linecorp.trident.android.binding;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AuthManager {
    private static final AuthManager INSTANCE = new AuthManager();
    private String[] deviceAccount;
    private Set<String> devicePermissions = Collections.emptySet();
    private boolean authorized;

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDeviceAccount(String userKey, String accessToken, Set<String> permissions) {
        deviceAccount = userKey == null ? null : new String[]{userKey, accessToken};
        devicePermissions = permissions == null ? Collections.<String>emptySet() : new HashSet<String>(permissions);
        authorized = false;
    }

    public synchronized boolean isAuthorized() {
        return authorized;
    }

    public boolean isAuthorizing() {
        return false;
    }

    public synchronized String getAccessToken() {
        return authorized ? deviceAccount[1] : null;
    }

    public synchronized String getUserKey() {
        return authorized ? deviceAccount[0] : null;
    }

    public synchronized Set<String> getPermissions() {
        return authorized ? devicePermissions : Collections.<String>emptySet();
    }

    public Map<AuthProvider, Set<String>> getAllowedProviders() {
        return Collections.singletonMap(AuthProvider.AuthProviderLINE, Collections.<String>emptySet());
    }

    public void signIn(AuthProvider provider, CallBackListener2<Boolean, Error> callback) {
        boolean ok;
        synchronized (this) {
            authorized = TridentSDK.getInstance().isInitialized() && deviceAccount != null;
            ok = authorized;
        }
        callback.onCallback(ok, ok ? null : new Error(-2, "not authorized"));
    }

    public void signOut(CallBackListener2<Boolean, Error> callback) {
        synchronized (this) {
            authorized = false;
        }
        callback.onCallback(true, null);
    }

    public void refreshFromTermExpiresTime(CallBackListener2<Boolean, Error> callback) {
        verifyToken(callback);
    }

    public void verifyToken(CallBackListener2<Boolean, Error> callback) {
        boolean ok = isAuthorized();
        callback.onCallback(ok, ok ? null : new Error(-2, "not authorized"));
    }
}
