/*
 * Sets up the AppsFlyer SDK from an AfData. The packaged config is loaded once through AdvertMgr,
 * then privacy switches are applied to the AppsFlyerLib singleton, and init and start run last.
 * Each consent step needs both the AfData flag and the matching Utils check. Without a dev key,
 * the switches are still set but the SDK is not started.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.netease.advertSdk.base.AdvertMgr;

import org.json.JSONObject;

/**
 * AppsFlyer 初始化: 按 AfData 设置 GAID/未成年/DMA 同意/CMP/韩国协议, 有 APPSFLYER_DEV_KEY 时才启动
 */
public class SdkAppsflyer {
    private static final String TAG = "SdkAppsflyer";

    public static void _appsflyerInit(Context context, AfData afData) {
        AdvertMgr.getInst().init(context);
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Debug logging is on only when the DEBUG_MODE property is exactly "1".
        af.setDebugLog("1".equals(AdvertMgr.getInst().getPropStr("DEBUG_MODE")));
        if (afData.isDisableGaid()) {
            af.setDisableAdvertisingIdentifiers(true);
        }
        // 未成年 (GP_MINOR_STATUS 1) 不采集
        if (1 == afData.getMinorStatus()) {
            af.anonymizeUser(true);
        }
        JSONObject json = afData.getJsonObj();
        // Consent is set only when both checks say DMA applies and the JSON is present. Users not
        // subject to GDPR get forNonGDPRUser.
        if (afData.isGameDma() && Utils.isGameDMA() && json != null) {
            boolean gdpr = json.optBoolean("isUserSubjectToGDPR");
            af.setConsentData(gdpr
                    ? AppsFlyerConsent.forGDPRUser(json.optBoolean("hasConsentForDataUsage"), json.optBoolean("hasConsentForAdsPersonalization"))
                    : AppsFlyerConsent.forNonGDPRUser());
        }
        if (afData.isCmp() && Utils.hasCmp()) {
            af.enableTCFDataCollection(true);
        }
        // 韩国协议: 有未同意的协议时不采集
        if (afData.isKoreaProtocolLauncher() && Utils.isKoreaProtocolLauncher(context) && json != null) {
            // Overrides the earlier anonymize setting. Minor status 1 or a non-empty
            // disagreedProtocol gives true; minor status 0 with "" gives false.
            af.anonymizeUser(1 == afData.getMinorStatus() || !TextUtils.isEmpty(json.optString("disagreedProtocol")));
        }

        String devKey = AdvertMgr.getInst().getPropStr("APPSFLYER_DEV_KEY");
        if (TextUtils.isEmpty(devKey)) {
            Log.e(TAG, "APPSFLYER_DEV_KEY is empty, appsflyer not started");
            return;
        }
        // Initialized with the application context and no conversion listener.
        af.init(devKey, null, context.getApplicationContext());
        af.start(context);
    }
}
