package com.netease.mpay.oversea;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static class NetworkChecker {
        /** whether the device has a connected network now */
        public static boolean isNetworkAvailable(Context context) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                return info != null && info.isConnected();
            } catch (Throwable t) {
                OverseaLog.logException(t);
                return false;
            }
        }
    }
}
