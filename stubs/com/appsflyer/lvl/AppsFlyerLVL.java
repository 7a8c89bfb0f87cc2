// Stand-in for AppsFlyer's licence module (com.appsflyer:lvl, which no registry serves), with the members AppsFlyer's
// own classes name. It stands for Google Play's licensing server, which is not here: every check is refused.
package com.appsflyer.lvl;

import android.content.Context;
import android.util.Log;

public final class AppsFlyerLVL {
    /** The answer to a check: the signed licence response and its signature, or why there is none. */
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        Log.w("AppsFlyerLVL", "no licensing service: check " + nonce + " refused");
        listener.onLvlFailure(new Exception("AFLVL no licensing service"));
    }
}
