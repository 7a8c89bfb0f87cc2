/*
 * Picks the Google Api implementation at runtime. If PlayGamesSdk loads, each call builds a new
 * GooglePGSV2Api, and otherwise a new GoogleCredentialApi.
 */
package com.netease.ntunisdk.google;

import com.netease.ntunisdk.base.UniSdkUtils;

public class ApiManager {

    public static Api getApi() {
        if (isPGSV2SDK()) {
            UniSdkUtils.i("GoogleApi", "isPGSV2SDK");
            return new GooglePGSV2Api();
        } else {
            UniSdkUtils.i("GoogleApi", "isPGSV1SDK");
            return new GoogleCredentialApi();
        }
    }

    public static boolean isPGSV2SDK() {
        try {
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

}
