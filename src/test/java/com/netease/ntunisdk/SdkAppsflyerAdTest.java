package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerProperties;
import com.netease.advertSdk.Utils;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.onmyoji.Client;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * SdkAppsflyerAd as a second channel of the Client's UniSDK. The package config has no APPSFLYER_DEV_KEY, so AppsFlyer
 * is only given its flags and never started (nothing reaches the network).
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAppsflyerAdTest {
    /**
     * Answers reach this list only through the extend callback set below.
     */
    private final List<JSONObject> results = new ArrayList<JSONObject>();
    private SdkBase main;

    @Before
    public void startClient() {
        Robolectric.buildActivity(Client.class).create().start().resume().get();
        // AppsFlyerProperties is one shared instance, so the flag is reset after start-up. Each
        // test then begins with tracking enabled.
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.DEVICE_TRACKING_DISABLED, false);
        main = SdkMgr.getInst();
        main.setExtendFuncCallback(result -> {
            try {
                results.add(new JSONObject(result));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * An unset key reads as false.
     */
    private static boolean afFlag(String key) {
        return AppsFlyerProperties.getInstance().getBoolean(key, false);
    }

    @Test
    public void methodIdsDispatchByChannel() {
        assertTrue(main.getSdkInstMap().containsKey("appsflyer"));
        // An unknown methodId addressed to appsflyer answers respCode 1 with "methodId not exist".
        main.ntExtendFunc("{\"methodId\":\"noSuchMethod\",\"channel\":\"appsflyer\"}");
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).optInt("respCode"));
        assertEquals("methodId not exist", results.get(0).optString("respMsg"));

        // another channel's call, and a call without channel outside the white list, are not AppsFlyer's
        results.clear();
        // Neither call produces an answer or sets ONELINK_ID. That is how the test tells that
        // AppsFlyer did not act.
        main.ntExtendFunc("{\"methodId\":\"generateOneLink\",\"channel\":\"facebook\",\"onelinkTemplateId\":\"t1\"}");
        main.ntExtendFunc("{\"methodId\":\"generateOneLink\",\"onelinkTemplateId\":\"t1\"}");
        assertTrue(results.isEmpty());
        assertEquals(null, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ONELINK_ID));
    }

    @Test
    public void gameLoginSuccessReachesAppsFlyer() {
        // in a package that turns data access off, the game's login stops tracking a minor's device
        Utils.setPropStr("disableAccessData", "1");
        // Minor status 1 is set first. The tracking flag is checked only after the game's login
        // success that follows.
        main.setPropInt("GP_MINOR_STATUS", 1);
        main.ntGameLoginSuccess();
        assertTrue(afFlag(AppsFlyerProperties.DEVICE_TRACKING_DISABLED));
    }

    @Test
    public void minorAndConsentFlagsReachAppsFlyer() {
        // DMA consent applies only in a GAME_DMA package (this one is not); the CMP and Korea protocol rules need
        // their SDKs in the package (absent): the flags stay as they were
        main.ntExtendFunc("{\"methodId\":\"setConsentData\",\"channel\":\"appsflyer\",\"isUserSubjectToGDPR\":true}");
        main.ntExtendFunc("{\"methodId\":\"cmpOnUpdateConsent\"}");
        main.ntExtendFunc("{\"methodId\":\"onProtocolListChangedCallback\"}");
        assertFalse(afFlag(AppsFlyerProperties.ENABLE_TCF_DATA_COLLECTION));
        assertFalse(afFlag(AppsFlyerProperties.DEVICE_TRACKING_DISABLED));

        // a minor's data access is turned off: AppsFlyer no longer tracks the device
        main.setPropInt("GP_MINOR_STATUS", 1);
        // Set up as in the login test, with the minor status given before the call.
        main.ntExtendFunc("{\"methodId\":\"disableAccessData\",\"channel\":\"appsflyer\"}");
        assertTrue(afFlag(AppsFlyerProperties.DEVICE_TRACKING_DISABLED));
        // disableAccessData changes the flag but sends the game no answer.
        assertTrue(results.isEmpty());
    }

    @Test
    public void purchaseValidationAnswersTheGame() {
        // AppsFlyer's classes reach its licence module (the stand-in refuses); AppsFlyer is not started in this
        // package, so the game hears the channel's error answer
        main.ntExtendFunc("{\"methodId\":\"validateAndLogInAppPurchase\",\"channel\":\"appsflyer\",\"price\":\"0.99\"}");
        assertEquals(1, results.size());
        assertEquals("validateAndLogInAppPurchase", results.get(0).optString("methodId"));
        // The answer carries the methodId, so the game can match it to its call.
        assertEquals(10000, results.get(0).optInt("respCode"));
    }
}
