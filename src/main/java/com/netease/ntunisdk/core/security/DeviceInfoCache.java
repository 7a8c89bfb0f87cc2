/*
 * Keeps the application context given to init and answers network questions from the active
 * network through it. Until init has run with a non-null context, the type query returns -1, the
 * info query returns null and listener registration does nothing.
 */
package com.netease.ntunisdk.core.security;

import android.content.Context;
import android.net.ConnectivityManager;

import com.netease.ntunisdk.core.httpdns.widget.NetUtils;

public class DeviceInfoCache {
    private static Context context;

    public static class NetworkInfo {
        public boolean isAvailable;
        public boolean isConnected;
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            // The application context is kept rather than the caller's, and a null argument leaves
            // any earlier one in place.
            context = ctx.getApplicationContext();
        }
    }

    private static android.net.NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    // -1: no network
    public static int getNetworkTypeInt() {
        android.net.NetworkInfo info = activeNetwork();
        // Returns the ConnectivityManager type constant of a connected network, e.g. TYPE_WIFI,
        // and -1 when none is connected.
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

    public static NetworkInfo getNetworkInfoJson() {
        android.net.NetworkInfo info = activeNetwork();
        // Unlike getNetworkTypeInt, an active network that is not connected still returns an
        // object, with isConnected false.
        if (info == null) {
            return null;
        }
        NetworkInfo ret = new NetworkInfo();
        ret.isAvailable = info.isAvailable();
        ret.isConnected = info.isConnected();
        return ret;
    }

    public static class NetworkManager {
        /**
         * Adds nothing to the NetUtils listener type; it only gives it a name here.
         */
        public interface NetworkChangeListener extends NetUtils.OnNetworkStatusChangedListener {
        }

        private static final NetworkManager instance = new NetworkManager();

        public static NetworkManager getInstance() {
            return instance;
        }

        public void registerListener(NetworkChangeListener listener) {
            if (context != null) {
                NetUtils.registerNetworkStatusChangedListener(context, listener);
            }
        }
    }
}
