/*
 * Decides which login channels can be offered on this device and app build. Most checks combine
 * three kinds of evidence: whether the channel's SDK classes can be loaded (probed with
 * Class.forName), whether its keys exist as manifest meta-data read through
 * CommonUtils.getMetaDataString, and the Android API level. Some checks also ask the
 * PackageManager whether the channel's own app is installed. isChannelSupported dispatches each
 * LoginType to one of these checks, and its optional string array lets the Google and DMM checks
 * pick a variant; all members are static and keep no state of their own.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.api.ApiManager;
import com.netease.ntunisdk.external.protocol.ProtocolManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class LoginChannelChecker {
    // Values of ro.build.id that mark an emulator
    public static final List<String> SIMULATOR_MODELS = Arrays.asList("V417IR", "W528JS");

    /**
     * Returns false for a null activity or type. The types in the first group need no client-side
     * check and always pass, while the rest delegate to the per-channel probes below. strArr is
     * input and output at once: for GOOGLE its first slot may be overwritten, so the caller sees
     * the change.
     */
    public static boolean isChannelSupported(Activity activity, LoginType loginType, String[] strArr) {
        if (activity == null || loginType == null) {
            return false;
        }
        switch (loginType) {
            case NT_EMAIL:
            case NT_PASSPORT:
            case INHERIT:
            case PSN:
            case NINTENDO:
            case STEAM:
            case EPIC:
            case XBOX:
            case SIGN_IN_WITH_APPLE:
            case DISCORD:
            case GUEST:
            case PN:
            case QR_CODE:
            case UNKNOWN:
                return true;
            case GOOGLE:
                return isGoogleSupported(activity, strArr);
            case FACEBOOK:
                return isFacebookSupported();
            case TWITTER:
                // A session-level flag lets Twitter pass without the SDK, API-level or key checks.
                return SdkContext.getSession().isTwitterAlwaysSupported() || isTwitterSupported(activity);
            case NAVER:
                return isNaverSupported(activity);
            case LINE:
                return isLineSupported(activity);
            case LINE_GAME:
                return isLineGameSupported(activity);
            case KAKAO:
                return isKakaoSupported(activity);
            case VK:
                // Either the newer VK ID SDK (API 21+) or the legacy VK SDK (API 16+) is enough.
                return isVkIdSupported() || isVkSdkSupported();
            case WECHAT:
                return isWechatSdkPresent(activity);
            case AMAZON:
                return isAmazonSupported(activity);
            case DMM:
                return isDmmSupported(strArr);
            case HUAWEI:
                return isHuaweiSupported(activity);
            case TIKTOK:
                return isTiktokSupported(activity);
            // Any LoginType not listed above is treated as unsupported.
            default:
                return false;
        }
    }

    public static String getHuaweiAppId(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.huawei.hms.client.appid");
    }

    public static boolean isHuaweiSupported(Activity activity) {
        // Huawei needs only its app id in meta-data; no SDK class is probed.
        return !TextUtils.isEmpty(getHuaweiAppId(activity));
    }

    // "0": no Google auth, "1": Games, "2": Play Games, "3": sign-in only
    public static String getGoogleTier() {
        // Play Games is tested before Games, so with auth, Play Games and Games classes all
        // present the result is "2"; with auth and only Games it is "1"; with auth alone it is
        // "3".
        return hasGoogleAuth() ? hasPlayGamesSdk() ? "2" : hasGamesSdk() ? "1" : "3" : "0";
    }

    private static boolean hasGoogleAuth() {
        try {
            // Class presence stands in for linking the SDK: a failed load means the library is not
            // in the app.
            Class.forName("com.google.android.gms.auth.api.Auth");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    private static boolean hasGamesSdk() {
        try {
            Class.forName("com.google.android.gms.games.Games");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    private static boolean hasPlayGamesSdk() {
        try {
            // Both classes must load; if either is missing the result is false.
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            Class.forName("com.google.android.gms.games.PlayGames");
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    public static int getGooglePlayStatus(Activity activity) {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        } catch (Throwable th) {
            // Any Throwable, including missing Play Services classes, yields the fixed value 10
            // instead of propagating.
            return 10;
        }
    }

    /**
     * Example: for {"games"} with the Play Games SDK and a web client id present, slot 0 becomes
     * "sign in", so the sign-in check runs instead of the Games check. Without Play Games,
     * {"games"} uses isGamesSupported. Null, empty or longer arrays always fall back to
     * isGoogleSignedIn.
     */
    private static boolean isGoogleSupported(Activity activity, String[] strArr) {
        if (isPlayGamesSupported(activity) && strArr != null && strArr.length > 0) {
            strArr[0] = "sign in";
        }
        if (strArr != null && strArr.length == 1) {
            return strArr[0].equals("games") ? isGamesSupported(activity) : isGoogleSignedIn(activity);
        }
        return isGoogleSignedIn(activity);
    }

    public static boolean isGoogleSignedIn(Activity activity) {
        // All three Google checks share the same requirement of a non-empty web client id in
        // meta-data.
        return hasGoogleAuth() && !TextUtils.isEmpty(getWebClientId(activity));
    }

    public static boolean isGamesSupported(Activity activity) {
        return hasGamesSdk() && !TextUtils.isEmpty(getWebClientId(activity));
    }

    public static boolean isPlayGamesSupported(Activity activity) {
        return hasPlayGamesSdk() && !TextUtils.isEmpty(getWebClientId(activity));
    }

    public static boolean isFacebookSupported() {
        // The API-level result is returned only if the Facebook SDK class loads; otherwise false.
        boolean apiLevelOk = Build.VERSION.SDK_INT >= 14;
        try {
            Class.forName("com.facebook.FacebookSdkVersion");
            return apiLevelOk;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }

    /**
     * Looks up the main package first and then the beta package; NameNotFoundException from either
     * lookup counts as not installed.
     */
    public static boolean isTwitterInstalled(Activity activity) {
        if (isPlayGamesSupported(activity)) {
            return true;
        }
        boolean installed = false;
        try {
            installed = activity.getPackageManager().getPackageInfo("com.twitter.android", 0) != null;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        if (installed) {
            return installed;
        }
        try {
            if (activity.getPackageManager().getPackageInfo("com.twitter.android.beta", 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException unused2) {
        }
        return false;
    }

    public static boolean isTwitterSupported(Activity activity) {
        boolean hasSdk = true;
        boolean apiLevelOk = Build.VERSION.SDK_INT >= 14;
        // Both the key and the secret must be non-empty.
        boolean hasKeys = (TextUtils.isEmpty(getTwitterKey(activity)) || TextUtils.isEmpty(getTwitterSecret(activity))) ? false : true;
        try {
            Class.forName("com.twitter.sdk.android.core.TwitterCore");
        } catch (ClassNotFoundException unused) {
            hasSdk = false;
        }
        // True only when the API level, both keys and the SDK class are all present.
        return (!apiLevelOk || !hasKeys) ? false : hasSdk;
    }

    public static boolean isNaverSupported(Activity activity) {
        // All three Naver values must be set. Either the newer NID SDK class or the older
        // OAuthLogin class satisfies the SDK check; if both fail to load the keys are not
        // consulted.
        boolean hasKeys = (TextUtils.isEmpty(getNaverClientSecret(activity)) || TextUtils.isEmpty(getNaverClientName(activity)) || TextUtils.isEmpty(getNaverClientId(activity))) ? false : true;
        try {
            Class.forName("com.navercorp.nid.NaverIdLoginSDK");
        } catch (Throwable unused) {
            try {
                Class.forName("com.nhn.android.naverlogin.OAuthLogin");
            } catch (Throwable unused2) {
                return false;
            }
        }
        return hasKeys;
    }

    public static boolean isNaverAppInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.nhn.android.search", 0) != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    public static boolean isLineSupported(Context context) {
        // LINE needs API 15+, the LINE SDK class and a channel id; a missing class is logged
        // before returning false.
        boolean apiLevelOk = Build.VERSION.SDK_INT >= 15;
        try {
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return (TextUtils.isEmpty(getLineChannelId(context)) || !apiLevelOk) ? false : true;
        } catch (ClassNotFoundException e) {
            OverseaLog.logException(e);
            return false;
        }
    }

    public static boolean isKakaoSupported(Activity activity) {
        // The app key is read before the class probe, but it only decides the result when the
        // Kakao SDK class loads.
        boolean hasAppKey = !TextUtils.isEmpty(getKakaoAppKey(activity));
        try {
            Class.forName("com.kakao.sdk.auth.AuthCodeClient");
            return hasAppKey;
        } catch (Exception unused) {
            return false;
        }
    }

    public static String getKakaoAppKey(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.kakao.AppKey");
    }

    public static boolean isVkSdkSupported() {
        boolean apiLevelOk = Build.VERSION.SDK_INT >= 16;
        try {
            Class.forName("com.vk.sdk.VKSdk");
            return apiLevelOk;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isVkAppInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.vkontakte.android", 0) != null;
        } catch (PackageManager.NameNotFoundException unused) {
            OverseaLog.warn("VK is not installed!");
            return false;
        }
    }

    public static boolean isVkIdSupported() {
        boolean apiLevelOk = Build.VERSION.SDK_INT >= 21;
        try {
            Class.forName("com.vk.id.VKID");
            return apiLevelOk;
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isWechatSdkPresent(Context context) {
        // The key is checked first, so the class probe is skipped when no WeChat key is
        // configured.
        return !TextUtils.isEmpty(getWechatKey(context)) && isWechatSdkAvailable();
    }

    private static boolean isWechatSdkAvailable() {
        try {
            Class.forName("com.tencent.mm.opensdk.constants.Build");
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    private static String getBuildId() {
        // When the property cannot be read, "unknown" is returned; it is not in the emulator list,
        // so isSimulator then reports false.
        return CommonUtils.getSystemProperty("ro.build.id", "unknown");
    }

    public static String getWechatKey(Context context) {
        return CommonUtils.getMetaDataString(context, "com.netease.mpay.oversea.wechat.KEY");
    }

    /** WeChat login works: its SDK and key are there and the app is installed */
    public static boolean isWechatAvailable(Context context) {
        // Unlike isWechatSdkPresent, which only checks key and SDK, this also requires the WeChat
        // app to be on the device.
        return isWechatSdkPresent(context) && isWechatInstalled(context);
    }

    public static boolean isTiktokAvailable(Context context) {
        return isTiktokSupported(context) && isTiktokInstalled(context);
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * TikTok needs only a non-empty client key here; isAlwaysSupported always returns true, so no
     * SDK class is probed.
     */
    public static boolean isTiktokSupported(Context context) {
        if (TextUtils.isEmpty(getTiktokClientKey(context))) {
            return false;
        }
        return isAlwaysSupported();
    }

    public static String getTwitterKey(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.twitter.KEY");
    }

    public static String getTwitterSecret(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.twitter.SECRET");
    }

    public static String getNaverClientId(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.naver.ClientId");
    }

    public static String getNaverClientSecret(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.naver.ClientSecret");
    }

    public static String getNaverClientName(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.naver.ClientName");
    }

    public static String getLineChannelId(Context context) {
        return CommonUtils.getMetaDataString(context, "com.netease.mpay.oversea.line.CHANNEL_ID");
    }

    /**
     * LINE Game needs both the Trident and LINE login classes plus a LINE Game app id; a missing
     * class is logged.
     */
    public static boolean isLineGameSupported(Context context) {
        try {
            Class.forName("com.linecorp.trident.android.binding.TridentSDK");
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return !TextUtils.isEmpty(getLineGameAppId(context));
        } catch (ClassNotFoundException e) {
            OverseaLog.logException(e);
            return false;
        }
    }

    public static String getLineGameAppId(Context context) {
        return CommonUtils.getMetaDataString(context, "com.netease.mpay.oversea.line.game.appid");
    }

    public static String getString(Activity activity, int resId) {
        return AppResources.getString(activity, resId);
    }

    private static boolean isAlwaysSupported() {
        return true;
    }

    /**
     * Supported when the Amazon authorization class loads and an api_key.txt asset can be opened.
     * The stream is opened only to prove the file exists and is closed at once; a failure on close
     * is logged but the result stays true. Missing class, missing asset and other exceptions are
     * logged and give false.
     */
    private static boolean isAmazonSupported(Context context) {
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
            InputStream apiKeyStream = AppResources.getAssets().open("api_key.txt");
            if (apiKeyStream != null) {
                try {
                    apiKeyStream.close();
                } catch (Exception e) {
                    OverseaLog.logException(e);
                }
            }
            return true;
        } catch (ClassNotFoundException e2) {
            OverseaLog.logException(e2);
            return false;
        } catch (IOException e3) {
            OverseaLog.logException(e3);
            return false;
        } catch (Exception e4) {
            OverseaLog.logException(e4);
            return false;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Logs the build id on every call before matching it against SIMULATOR_MODELS.
     */
    public static boolean isSimulator() {
        String buildId = getBuildId();
        OverseaLog.debug("simulator : " + buildId);
        return SIMULATOR_MODELS.contains(buildId);
    }

    /**
     * Null or empty arrays use the DMM auth library check. A first element equal to dmm_game,
     * ignoring case, selects the store check instead; any other value falls back to the library
     * check.
     */
    private static boolean isDmmSupported(String[] strArr) {
        if (strArr == null || strArr.length <= 0) {
            return isDmmInstalled();
        }
        return "dmm_game".equalsIgnoreCase(strArr[0]) ? isDmmGameSupported() : isDmmInstalled();
    }

    public static boolean isDmmInstalled() {
        try {
            Class.forName("com.dmm.android.lib.auth.AuthActivity");
            OverseaLog.debug("isSupportDMM:true");
            return true;
        } catch (ClassNotFoundException e) {
            OverseaLog.logException(e);
            return false;
        }
    }

    public static boolean isDmmGameSupported() {
        OverseaLog.debug("isSupportDMMGame:true");
        // Supported when ApiManager has an API registered under the name dmmstore.
        return ApiManager.getInstance().getApi("dmmstore") != null;
    }

    public static boolean isSdkVersionSupported() {
        try {
            // Dots are stripped and the rest is parsed as one integer: "4.8.0" gives 480 and
            // passes, "4.7.9" gives 479 and fails, and "4.10.0" gives 4100 and passes. Parse
            // errors and any other Throwable are logged and give false.
            return Integer.parseInt(ProtocolManager.getInstance().getVersion().replace(".", "")) >= 480;
        } catch (Throwable th) {
            OverseaLog.logException(th);
            return false;
        }
    }

    public static boolean isConsentSupported() {
        try {
            Class.forName("com.netease.ntunisdk.SdkNgConsentManager");
            // Both the consent manager class and the FEATURE_HAS_CMP SDK feature are required.
            return SdkFeatures.hasSdkFeature("FEATURE_HAS_CMP");
        } catch (Exception unused) {
            return false;
        }
    }

    public static String getWebClientId(Activity activity) {
        return CommonUtils.getMetaDataString(activity, "com.netease.mpay.oversea.WEB_CLIENT_ID");
    }

    public static boolean isTiktokInstalled(Context context) {
        try {
            boolean installed = false;
            // Two package names are tried in turn; any Throwable from the first lookup falls
            // through to the second, and a failure there gives false.
            if (context.getPackageManager().getPackageInfo("com.zhiliaoapp.musically", 0) != null) {
                installed = true;
            }
            if (installed) {
                return installed;
            }
        } catch (Throwable unused) {
        }
        try {
            return context.getPackageManager().getPackageInfo("com.ss.android.ugc.trill", 0) != null;
        } catch (Throwable unused2) {
            return false;
        }
    }

    public static String getTiktokClientKey(Context context) {
        return CommonUtils.getMetaDataString(context, "com.netease.mpay.oversea.tiktok.CLIENT_KEY");
    }

    public static String getLanguageRegion2() {
        return SdkContext.getInstance().getLanguage().getLanguageRegion();
    }

    /**
     * Defaults to the NT passport string; the NT_PASSPORT type's isLongyiPassport flag selects the
     * longe string first, else its isEnyiPassport flag selects the envoy string.
     */
    public static String getPassportName(Activity activity) {
        int resId = R.string.netease_mpay_oversea__ntpassport;
        LoginType loginType = LoginType.NT_PASSPORT;
        if (loginType.isLongyiPassport()) {
            resId = R.string.netease_mpay_oversea__longe_passport;
        } else if (loginType.isEnyiPassport()) {
            resId = R.string.netease_mpay_oversea__envoy_passport;
        }
        return AppResources.getString(activity, resId);
    }
}
