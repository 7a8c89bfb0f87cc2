/*
 * Acts as an advertising-only channel plugin that forwards game requests to the AppsFlyer SDK. The
 * base framework calls init and gameLoginSuccess and passes JSON requests to extendFunc.
 * extendFunc checks the channel, dispatches on methodId and, for most methods, replies by calling
 * extendFuncCall with the request object plus result fields. Several branches re-run
 * SdkAppsflyer._appsflyerInit with an AfData flagged for one purpose. disableAccessDataCalled,
 * shared by gameLoginSuccess and the disableAccessData method, makes the setDisableGaid init run
 * at most once per instance. Login, payment and account methods do nothing.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.netease.advertSdk.AfData;
import com.netease.advertSdk.SdkAppsflyer;
import com.netease.advertSdk.Utils;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAppsflyerAd extends SdkBase {

    private final static String TAG = "SdkAppsflyerAd";
    private final static String VER = "6.13.0";

    private final static String CHANNEL = "appsflyer";

    private final static String NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT = "cmpOnUpdateConsent";
    private final static String NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB = "onProtocolListChangedCallback";

    private final static String METHOD_GENERATE_ONELINK = "generateOneLink";
    private final static String METHOD_SET_SHARING_FILTER = "setSharingFilterForPartners";
    private final static String METHOD_VALIDATE_LOG_PURCHASE = "validateAndLogInAppPurchase";
    private final static String METHOD_DISABLE_ACCESS_DATA = "disableAccessData";
    private final static String METHOD_SET_CONSENT_DATA = "setConsentData";

    /**
     * Method ids accepted without a channel field; it holds exactly the two constants added in the
     * static block below.
     */
    private static final Set<String> sNoChnlMethodWLSet = new HashSet<>();

    static {
        sNoChnlMethodWLSet.add(NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT);
        sNoChnlMethodWLSet.add(NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB);
    }

    /**
     * Set after the first init with setDisableGaid(true) and never reset.
     */
    private boolean disableAccessDataCalled = false;

    public SdkAppsflyerAd(Context ctx){
        super(ctx);
        // Marks the plugin as a second, advertising channel with no payment.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
        setFeature("INNER_MODE_ADVERTISING_CHANNEL", true);
    }

    @Override
    public void init(OnFinishInitListener l) {
        AdvertMgr.getInst().init(myCtx);
        // Reports code 0 as soon as AdvertMgr.init returns; there is no failure path.
        l.finishInit(0);
    }

    @Override
    protected void gameLoginSuccess() {
        // The init runs only when Utils.disableAccessData() holds at login, and the flag stops a
        // later login or a disableAccessData request from repeating it. getPropInt is given -1 as
        // its default for the minor status.
        if (Utils.disableAccessData()) {
            if (!disableAccessDataCalled) {
                int minorStatus = SdkMgr.getInst().getPropInt("GP_MINOR_STATUS", -1);
                AfData afData = new AfData();
                afData.setDisableGaid(true);
                afData.setMinorStatus(minorStatus);
                SdkAppsflyer._appsflyerInit(myCtx, afData);
                disableAccessDataCalled = true;
            }
        }
    }

    @Override
    public void extendFunc(String data) {
        UniSdkUtils.i(TAG, "extendFunc: " + data);

        // Declared outside the try so the catch below can tell whether a reply is expected.
        String channel = "";
        try {
            final JSONObject jsonObject = new JSONObject(data);
            String methodId = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");

            // && binds tighter than ||, so a request is rejected when it has no channel and its
            // methodId is not whitelisted, or when it names a channel other than "appsflyer".
            // Example: {"methodId":"cmpOnUpdateConsent"} passes, {"methodId":"generateOneLink"} is
            // rejected, and {"channel":"appsflyer","methodId":"generateOneLink"} passes. A
            // rejected request gets no reply.
            if (TextUtils.isEmpty(channel) && !sNoChnlMethodWLSet.contains(methodId)
                    || !TextUtils.isEmpty(channel) && !CHANNEL.equals(channel)) {
                UniSdkUtils.e(TAG, "invalid channel");
                return;
            }

            if (METHOD_GENERATE_ONELINK.equals(methodId)) {

                generateOneLink(jsonObject);

            } else if (METHOD_SET_SHARING_FILTER.equals(methodId)) {

                String partners = jsonObject.optString("partners");
                // Partners are split on commas without trimming, so "a, b" gives "a" and " b"; a
                // value without commas is passed as a single partner.
                if (partners.contains(",")) {
                    String[] arr = partners.split(",");
                    AppsFlyerLib.getInstance().setSharingFilterForPartners(arr);
                } else {
                    AppsFlyerLib.getInstance().setSharingFilterForPartners(partners);
                }

            } else if (METHOD_VALIDATE_LOG_PURCHASE.equals(methodId)) {

                // The listener is registered before validateAndLogInAppPurchase is called below.
                // Both outcomes reply on the request object using errCode (0 for success, -1 for
                // failure with errMsg), not the respCode used by the other branches.
                AppsFlyerLib.getInstance().registerValidatorListener(myCtx, new AppsFlyerInAppPurchaseValidatorListener() {
                    public void onValidateInApp() {
                        UniSdkUtils.d(TAG, "Purchase validated successfully");
                        try {
                            jsonObject.put("errCode", 0);
                            jsonObject.put("data", new JSONObject());
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    public void onValidateInAppFailure(String errorMessage) {
                        UniSdkUtils.d(TAG, "onValidateInAppFailure called: " + errorMessage);
                        try {
                            jsonObject.put("errCode", -1);
                            jsonObject.put("errMsg", errorMessage);
                            jsonObject.put("data", new JSONObject());
                            extendFuncCall(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                String publicKey = jsonObject.optString("publicKey");
                String signature = jsonObject.optString("signature");
                String orderJson = jsonObject.optString("originalJson");
                String price = jsonObject.optString("price");
                String currency = jsonObject.optString("currency");
                // When additionalParameters is absent, optJSONObject gives null and that null is
                // what jsonToMap receives.
                final JSONObject paramObj = jsonObject.optJSONObject("additionalParameters");
                Map<String, String> additionParams = JsonUtils.jsonToMap(paramObj);
                AppsFlyerLib.getInstance().validateAndLogInAppPurchase(myCtx, publicKey, signature, orderJson, price, currency, additionParams);

            } else if (METHOD_DISABLE_ACCESS_DATA.equals(methodId)) {

                // The same once-only init as in gameLoginSuccess, but here it runs whatever
                // Utils.disableAccessData() returns, and it sends no reply.
                if (!disableAccessDataCalled) {
                    int minorStatus = SdkMgr.getInst().getPropInt("GP_MINOR_STATUS", -1);
                    AfData afData = new AfData();
                    afData.setDisableGaid(true);
                    afData.setMinorStatus(minorStatus);
                    SdkAppsflyer._appsflyerInit(myCtx, afData);
                    disableAccessDataCalled = true;
                }

            } else if (METHOD_SET_CONSENT_DATA.equals(methodId)) {

                UniSdkUtils.d(TAG, "calling setConsentData...");
                // The whole request object is passed to the init unchanged; no reply is sent, and
                // the same holds for the two branches below.
                AfData afData = new AfData();
                afData.setGameDma(true);
                afData.setJsonObj(jsonObject);
                SdkAppsflyer._appsflyerInit(myCtx, afData);

            } else if (NO_CHNL_METHOD_CMP_ON_UPDATE_CONSENT.equals(methodId)) {

                UniSdkUtils.d(TAG, "calling cmpOnUpdateConsent...");
                AfData afData = new AfData();
                afData.setCmp(true);
                afData.setJsonObj(jsonObject);
                SdkAppsflyer._appsflyerInit(myCtx, afData);

            } else if (NO_CHNL_METHOD_ON_PROTOCOL_LIST_CHANGED_CB.equals(methodId)) {

                UniSdkUtils.d(TAG, "calling onProtocolListChangedCallback...");
                // putOpt adds nothing when the property value is null.
                jsonObject.putOpt("disagreedProtocol", SdkMgr.getInst().getPropStr("DISAGREED_PROTOCOLS"));
                AfData afData = new AfData();
                afData.setKoreaProtocolLauncher(true);
                afData.setJsonObj(jsonObject);
                SdkAppsflyer._appsflyerInit(myCtx, afData);

            } else if (!TextUtils.isEmpty(channel)) {

                // Only an id not handled above reaches here, and it gets respCode 1. Channel-less
                // requests must carry a whitelisted id, and both of those are handled above, so
                // this branch only sees requests whose channel is "appsflyer".
                jsonObject.put("respCode", 1);
                jsonObject.put("respMsg", "methodId not exist");
                extendFuncCall(jsonObject.toString());
            }

        } catch (Exception e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // If data was not valid JSON, channel is still empty and no reply is sent. Otherwise
            // data is parsed again, so the reply starts from the original request without fields
            // added before the failure, and it carries respCode 10000.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    final JSONObject jsonObject = new JSONObject(data);
                    jsonObject.put("respCode", 10000);
                    jsonObject.put("respMsg", "unknow error:" + e.getMessage());
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException ignored) {}
            }
        }
    }

    /**
     * Builds an invite link from the request and replies asynchronously when AppsFlyer answers; an
     * empty onelinkTemplateId stops it with a log and no reply.
     */
    private void generateOneLink(final JSONObject jsonObject) {

        String onelinkTemplateId = jsonObject.optString("onelinkTemplateId");
        if (TextUtils.isEmpty(onelinkTemplateId)) {
            UniSdkUtils.e(TAG, "onelinkTemplateId is empty");
            return;
        }

        // The template id is set on the shared AppsFlyer instance before the generator is created
        // on the next line.
        AppsFlyerLib.getInstance().setAppInviteOneLink(onelinkTemplateId);

        LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(myCtx.getApplicationContext());
        JSONObject linkParams = jsonObject.optJSONObject("linkParams");

        if (linkParams != null) {
            Iterator<String> keys = linkParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value is added in its string form through optString, so a number 5 becomes
                // "5".
                linkGenerator.addParameter(key, linkParams.optString(key));
            }
        }

        String campaign = jsonObject.optString("linkCampaign");
        if (!TextUtils.isEmpty(campaign)) {
            linkGenerator.setCampaign(campaign);
        }

        String linkChannel = jsonObject.optString("linkChannel");
        if (!TextUtils.isEmpty(linkChannel)) {
            linkGenerator.setChannel(linkChannel);
        }

        // Both callbacks reply with respCode 0 and "succ"; they differ in onelinkCbCode, 200 with
        // the link in onelink, or 199 with the message in onelinkErrMsg.
        LinkGenerator.ResponseListener listener = new LinkGenerator.ResponseListener() {
            @Override
            public void onResponse(String s) {
                UniSdkUtils.d(TAG, "Share invite link: " + s);
                try {
                    jsonObject.putOpt("respCode", 0);
                    jsonObject.putOpt("respMsg", "succ");
                    jsonObject.putOpt("onelinkCbCode", 200);
                    jsonObject.putOpt("onelink", s);
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onResponseError(String s) {
                UniSdkUtils.d(TAG, "onResponseError called");
                try {
                    jsonObject.putOpt("respCode", 0);
                    jsonObject.putOpt("respMsg", "succ");
                    jsonObject.putOpt("onelinkCbCode", 199);
                    jsonObject.putOpt("onelinkErrMsg", s);
                    extendFuncCall(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        linkGenerator.generateLink(myCtx.getApplicationContext(), listener);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    /**
     * The plugin has no login of its own, so uid and session are null and login, logout and the
     * other account and order methods do nothing.
     */
    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    protected String getUniSDKVersion() {
        // Gives "6.13.0(4)".
        return VER + "(4)";
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo data) {
    }
}
