/*
 * Fans a new FCM token out to listener classes named in the app's manifest meta-data.
 */
package com.netease.inner.pushclient.firebase;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Iterator;

public class FirebaseMessageDispatcher {
    private static boolean read = false;
    private static final HashSet<FirebaseMessageInterface> implSet = new HashSet<>();

    /**
     * The first call scans the meta-data keys. It instantiates, through a no-argument constructor,
     * each class whose name begins with the FirebaseMessage prefix in this package and contains no
     * '$', and caches it. read is set even if the scan fails, for example when metaData is null,
     * so the scan runs once per process. A class that fails to load is skipped. Every cached
     * listener then gets the token.
     */
    public static void dispatch(Context paramContext, String paramString) {
        if (!read) {
            try {
                Iterator<String> iterator = paramContext.getPackageManager().getApplicationInfo(paramContext.getPackageName(), PackageManager.GET_META_DATA).metaData.keySet().iterator();
                while (iterator.hasNext()) {
                    String clsName = iterator.next();
                    if (clsName != null && clsName.startsWith("com.netease.inner.pushclient.firebase.FirebaseMessage") && !clsName.contains("$")) {
                        try {
                            implSet.add((FirebaseMessageInterface) Class.forName(clsName).newInstance());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            read = true;
        }

        for (FirebaseMessageInterface fm : implSet) {
            if (fm != null) {
                fm.onNewToken(paramContext, paramString);
            }
        }
        return;
    }
}
