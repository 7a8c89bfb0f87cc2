/*
 * Forwards each new FCM token, with the application context, to AppsFlyer's uninstall tracking;
 * FirebaseMessageDispatcher can load it when its class name appears as a manifest meta-data key.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

public class FirebaseMessageAppsflyer implements FirebaseMessageInterface {
    public static final String TAG = "FirebaseMsgAppsflyer";

    @Override
    public void onNewToken(Context paramContext, String paramString) {
        Log.d("FirebaseMsgAppsflyer", "onNewToken, token=" + paramString);
        AppsFlyerLib.getInstance().updateServerUninstallToken(paramContext.getApplicationContext(), paramString);
    }
}
