/*
 * Runs a LINE game login through the Trident SDK inside a transparent loading-screen activity. It
 * reports the outcome twice: as an activity result to the caller and through
 * LoginResultHandler.listener. The static login, refresh and checkCredential methods put a "type"
 * extra (2, 1 or 3) into an Intent and start the activity, and onCreate dispatches on that type to
 * startLogin, refreshLogin or verifyLogin. Each of those first runs
 * TridentInitializer.initialize2, whose callback then reuses the SDK's cached session, refreshes
 * or verifies it, or signs in. The paths that get past the intent checks in onCreate end in
 * finishWithToken or finishWithError, which set the result, notify the listener and close the
 * activity.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.linecorp.trident.android.TridentNative;
import com.linecorp.trident.android.analytics.binding.AnalyticsConfiguration;
import com.linecorp.trident.android.analytics.binding.AnalyticsLoggingOption;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentActivity;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentLanguage;
import com.linecorp.trident.android.binding.TridentSDK;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.OverseaLog;
import com.netease.mpay.oversea.SdkContext;
import com.netease.mpay.oversea.CommonUtils;
import com.netease.mpay.oversea.EventTracker;
import com.netease.mpay.oversea.WindowHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class LineGameLoginActivity extends TridentActivity {
    /**
     * The only error code this class reports, since every finishWithError call here passes it, so
     * failures differ only by their message, which is often empty.
     */
    public static final int LOGIN_FAILED = 101;
    /**
     * Extra keys of the result Intent: uid and token come with RESULT_OK, error code and message
     * with RESULT_CANCELED.
     */
    public static final String RESULT_TOKEN="token";
    public static final String RESULT_UID="uid";
    public static final String RESULT_ERROR_CODE = "error_code";
    public static final String RESULT_ERROR_MSG = "error_msg";
    /**
     * Copied from the "loginUseLocalCredentials" extra in onCreate; when true, startLogin returns
     * an already authorized session instead of signing out and in again.
     */
    private boolean useLocalCredentials = false;
    /**
     * Back presses are ignored, so the activity closes only through finishWithToken,
     * finishWithError or the early finish calls in onCreate.
     */
    @Override
    public void onBackPressed() {
    }
    /**
     * Receives the outcome of initialize2, either synchronously on the caller's thread or, after a
     * fresh SDK initialization, posted to the UI thread.
     */
    public static interface InitCallback{
        void onInitFinished(boolean success);
    }
    /**
     * Final outcome receiver, reached through LoginResultHandler.listener; onSuccess also gets the
     * granted permissions, which the result Intent does not carry.
     */
    public static interface LoginResultListener{
        void onSuccess(String uid, String token, Set<String> exPermissions);
        void onFailure(int code, String msg);
    }
    /**
     * Holds per-call state only: each login path creates a new instance, so initialized reflects
     * just that instance's last initialize2 attempt.
     */
    public static  class TridentInitializer {
        private boolean initialized = false;
        private static String getAppId(Context ctx) {
            return readMetaData(ctx,"com.netease.mpay.oversea.line.game.appid");
        }
        /**
         * Returns the meta-data value as text, so a numeric manifest value such as 12345, which
         * Android stores as an Integer, comes back as "12345"; a failed package lookup or missing
         * key yields null.
         */
        private static String readMetaData(Context ctx, String key) {
            ApplicationInfo ai;
            try {
                ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception ignore) {
                return null;
            }
            final Object value = ai.metaData.get(key);
            if (value == null) {
                return null;
            }
            return String.valueOf(value);
        }

        /**
         * Matches the enum constant name exactly and case-sensitively; a null or unrecognised
         * string falls back to ReleasePhase.
         */
        private static Phase parsePhase(String string) {
            for (Phase phase : Phase.values()) {
                if (phase.name().equals(string)) {
                    return phase;
                }
            }
            return Phase.ReleasePhase;
        }
        /**
         * For any other host activity, binds the SDK to it and loads the native modules, returning
         * false if loading reports failure or throws. When the host is this login activity, both
         * steps are skipped and true is returned at once.
         */
        static boolean prepareTrident(Activity activity) {
            if (!(activity instanceof LineGameLoginActivity)) {
                TridentSDK.setActivity(activity);
                // Load Trident native methods.
                try {
                    if (!TridentNative.loadNativeModules()) {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }
            return true;
        }
        /**
         * Steps run in order: prepareTrident, read phase and app id from meta-data, build the
         * configuration, then initialize the SDK unless it already is. The callback fires
         * synchronously on early failure, on the already-initialized path or after an exception,
         * and via runOnUiThread once SDK initialization completes.
         */
        public void initialize2(final Activity activity, final InitCallback callback){
            initialized = LineGameLoginActivity.TridentInitializer.prepareTrident(activity);
            if(!initialized){
                if (callback != null) {
                    callback.onInitFinished(initialized);
                }
                return;
            }
            try {
                ApplicationInfo ai = activity.getApplicationContext().getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);

                // getString returns null when the key is absent, which parsePhase turns into
                // ReleasePhase.
                String sdkPhase = ai.metaData.getString("com.linecorp.trident.sdk.Phase");
                Phase phase = parsePhase(sdkPhase);
                String appId = getAppId(activity);
                TridentConfiguration tridentConf = new TridentConfiguration(appId);
                tridentConf.setDebugLevel(DebugLevel.DebugLevelTrace);
                tridentConf.setApplicationPhase(phase);
                tridentConf.setApplicationIdentifier(appId);
                tridentConf.setUILanguage(getTridentLanguage());
                TridentSDK tridentSDK = TridentSDK.getInstance();
                // An already initialized SDK is reported as success straight away; the
                // configuration built above is discarded here, so its phase and language are not
                // applied.
                if (tridentSDK.isInitialized()) {
                    initialized = true;
                    if (callback != null) {
                        callback.onInitFinished(initialized);
                    }
                    return;
                } else {
                    // The Trident and analytics configurations travel together in one raw Vector
                    // to initialize.
                    Vector configurations = new Vector<>();
                    configurations.add(tridentConf);
                    // Use analytics configuration
                    AnalyticsConfiguration analyticsConfiguration = new AnalyticsConfiguration();
                    analyticsConfiguration.setIsEnableAutoSetUserId(false);
                    analyticsConfiguration.setIsTrackAllUser(false);
                    analyticsConfiguration.setLoggingOption(AnalyticsLoggingOption.Default);
                    configurations.add(analyticsConfiguration);
                    OverseaLog.debug("Line Game:initialize appid:"+appId +",sdkPhase:"+sdkPhase);
                    tridentSDK.initialize(configurations, new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                        @Override
                        public void onCallback(final Boolean success, com.linecorp.trident.android.binding.Error error) {
                            OverseaLog.debug("Line Game:initialize success:"+success);
                            // Set on the SDK's callback thread; the user callback is then posted
                            // to the UI thread, where the login callbacks call setResult and
                            // finish.
                            initialized = success;
                            if (callback != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onInitFinished(success);
                                    }
                                });
                            }
                        }
                    });
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                initialized = false;
            } catch (Exception e) {
                e.printStackTrace();
                initialized = false;
            }
            if (callback != null) {
                callback.onInitFinished(initialized);
            }
        }

        /**
         * Maps the SDK context's game language to Trident's UI language: both Traditional Chinese
         * variants share one value, RU, TR and HI use TridentUserDefinedLanguage, and anything
         * else defaults to English.
         */
        private TridentLanguage getTridentLanguage() {
            GameLanguage language = SdkContext.getInstance().getLanguage();
            switch (language) {
                case ZH_CN:
                    return TridentLanguage.TridentChineseSimplified;
                case EN:
                    return TridentLanguage.TridentEnglish;
                case ES:
                    return TridentLanguage.TridentSpanish;
                case DE:
                    return TridentLanguage.TridentDeutsch;
                case JA:
                    return TridentLanguage.TridentJapanese;
                case KO:
                    return TridentLanguage.TridentKorean;
                case PT:
                    return TridentLanguage.TridentPortuguese;
                case VI:
                    return TridentLanguage.TridentVietnamese;
                case TH:
                    return TridentLanguage.TridentThai;
                case IN:
                    return TridentLanguage.TridentIndonesian;
                case ZH_TW:
                case ZH_HK:
                    return TridentLanguage.TridentChineseTraditional;
                case RU:
                case TR:
                case HI:
                    return TridentLanguage.TridentUserDefinedLanguage;
                default:
                    return TridentLanguage.TridentEnglish;
            }
        }
    }

    /**
     * Refresh flow (type 1): after init, return a cached authorized session if its access token is
     * non-empty; otherwise fail if an authorization is in progress, else ask the SDK to refresh.
     * The cached path checks only the token, while the refresh callback requires both token and
     * uid.
     */
    private void refreshLogin(){
        new TridentInitializer().initialize2(this ,new InitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                Log.d("line game","init:"+success);
                if(!success){
                    finishWithError(LOGIN_FAILED,"");
                    return;
                }
                if (AuthManager.getInstance().isAuthorized()) {
                    String accessToken = AuthManager.getInstance().getAccessToken();
                    String uid = AuthManager.getInstance().getUserKey();
                    Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                    Log.d("line game","Line Game:onSuccess, uid:" + uid);
                    if(!TextUtils.isEmpty(accessToken)){
                        finishWithToken(uid,accessToken,permissions);
                        return;
                    }
                }
                // A sign-in already under way is not waited for; this call fails immediately
                // instead.
                if(AuthManager.getInstance().isAuthorizing()){
                    finishWithError(LOGIN_FAILED,"");
                    return;
                }
                AuthManager.getInstance().refreshFromTermExpiresTime(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                    @Override
                    public void onCallback(Boolean success, com.linecorp.trident.android.binding.Error error) {
                        if(success){
                            String accessToken = AuthManager.getInstance().getAccessToken();
                            String uid = AuthManager.getInstance().getUserKey();
                            Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                            Log.d("line game","Line Game:onSuccess, uid:" + uid);
                            // Tracked with code 0 before the token and uid checks, so a success
                            // event is recorded even when the call then finishes with an error.
                            EventTracker.getInstance().trackLogin(uid,accessToken,"refresh",0,"");
                            if(!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(uid)){
                                finishWithToken(uid,accessToken,permissions);
                            }else{
                                finishWithError(LOGIN_FAILED,"");
                            }
                        }else{
                            // Without an error object the tracked code falls back to LOGIN_FAILED
                            // (101) and the message to empty.
                            EventTracker.getInstance().trackLogin("","","refresh",error!=null?error.getCode():LOGIN_FAILED,error!=null?error.getMessage():"");
                            Log.d("line game","Line Game:onFailure:" +  (error == null ? "unknown" : error.getMessage()));
                            finishWithError(LOGIN_FAILED,error == null ? "" : error.getMessage());
                        }
                    }
                });


            }
        });
    }

    /**
     * Type 3 runs verifyLogin; no local-credentials extra is set, so it reads as false.
     */
    public static void checkCredential(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("type",3);
        launch(activity, intent);
    }
    /**
     * Verification flow: after init, asks the SDK to verify the current token and reports success
     * only when token and uid are both non-empty; on failure the SDK message is dropped and an
     * empty message is returned.
     */
    private void verifyLogin(){
        new TridentInitializer().initialize2(this, new InitCallback() {
            @Override
            public void onInitFinished(boolean success) {
                Log.d("line game","init:"+success);
                if(!success){
                    finishWithError(LOGIN_FAILED,"");
                    return;
                }
                AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                            @Override
                            public void onCallback(Boolean aBoolean, com.linecorp.trident.android.binding.Error error) {
                                if(aBoolean){
                                    String accessToken = AuthManager.getInstance().getAccessToken();
                                    String uid = AuthManager.getInstance().getUserKey();
                                    Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                                    EventTracker.getInstance().trackLogin(uid,accessToken,"verify",0,"");
                                    if(!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(uid)){
                                        finishWithToken(uid,accessToken,permissions);
                                    }else{
                                        finishWithError(LOGIN_FAILED,"");
                                    }
                                }else{
                                    EventTracker.getInstance().trackLogin("","","refresh",error!=null?error.getCode():LOGIN_FAILED,error!=null?error.getMessage():"");
                                    finishWithError(LOGIN_FAILED,"");
                                }
                            }
                        });

            }
        });
    }
    /**
     * Type 2 runs startLogin; the flag decides whether an existing authorized session may be
     * reused.
     */
    public static void login(Activity activity ,boolean useLocalCredentials) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials",useLocalCredentials);
        intent.putExtra("type",2);
        launch(activity, intent);
    }

    /**
     * Type 1 runs refreshLogin, which never reads the stored flag.
     */
    public static void refresh(Activity activity ,boolean loginUseLocalCredentials) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials",loginUseLocalCredentials);
        intent.putExtra("type",1);
        launch(activity, intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An orientation setting of 3 leaves the requested orientation unchanged; any other value
        // is applied, and failures to apply it are ignored.
        if (SdkContext.getSettings().getOrientation() != 3) {
            try {
                setRequestedOrientation(SdkContext.getSettings().getOrientation());
            } catch (Throwable ignored) {
            }
        }
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.netease_mpay_oversea__loading_layout);
        CommonUtils.applyLocale(this);
        try {
            WindowHelper.configureWindow(window);
        } catch (Throwable ignored) {
        }
        Intent intent = getIntent();
        // Without an intent the activity closes without setting a result or notifying the
        // listener.
        if (intent == null) {
            finish();
            return;
        }
        useLocalCredentials = intent.getBooleanExtra("loginUseLocalCredentials",false);
        // A missing type defaults to 1, the refresh flow; unknown types just finish, again without
        // a result or listener call.
        int type = intent.getIntExtra("type",1);
        switch (type){
            case 1:
                refreshLogin();
                break;
            case 2:
                startLogin();
                break;
            case 3:
                verifyLogin();
                break;
            default:
                finish();
                break;
        }
    }
    /**
     * Sign-in flow (type 2). With local credentials, an authorized session with a non-empty token
     * is returned as is. Otherwise an in-progress authorization fails the call, and the flow
     * either signs in directly or, without local credentials, signs out an authorized session
     * first; signIn2 runs after signOut whatever its result.
     */
    private void startLogin() {
        new TridentInitializer().initialize2(this ,new InitCallback(){
            @Override
            public void onInitFinished(boolean success) {
                Log.d("line game","init:"+success);
                if(!success){
                    finishWithError(LOGIN_FAILED,"");
                    return;
                }

                if(useLocalCredentials) {
                    if (AuthManager.getInstance().isAuthorized()) {
                        String accessToken = AuthManager.getInstance().getAccessToken();
                        String uid = AuthManager.getInstance().getUserKey();
                        Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                        Log.d("line game","Line Game:onSuccess, uid:" + uid);
                        if(!TextUtils.isEmpty(accessToken)){
                            finishWithToken(uid,accessToken,permissions);
                            return;
                        }
                    }
                }
                if(AuthManager.getInstance().isAuthorizing()){
                    finishWithError(LOGIN_FAILED,"");
                    return;
                }
                if(useLocalCredentials) {
                    signIn2();
                }else{
                    if(AuthManager.getInstance().isAuthorized()) {
                        AuthManager.getInstance().signOut(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                            @Override
                            public void onCallback(Boolean aBoolean, com.linecorp.trident.android.binding.Error error) {
                                signIn2();
                            }
                        });
                    }else{
                        signIn2();
                    }
                }
            }
        });
    }
    /**
     * Starts this activity with FLAG_ACTIVITY_MULTIPLE_TASK and request code 0, so the caller's
     * onActivityResult receives RESULT_OK or RESULT_CANCELED with the RESULT_* extras.
     */
    private static void launch(Activity activity, Intent intent) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setClass(activity, LineGameLoginActivity.class);
        activity.startActivityForResult(intent, 0);
    }
    /**
     * Logs the allowed providers, swallowing any error, then signs in with the LINE provider. A
     * successful callback with an empty token or uid is still a failure, passing on the SDK
     * message if one exists.
     */
    private void signIn2()
    {
        try {
            Map allowedProviders = AuthManager.getInstance().getAllowedProviders();
            OverseaLog.debug("allowedProviders:" + allowedProviders.isEmpty());
            // Unchecked casts over the raw map; a cast failure or a null value set is caught
            // above, so logging cannot stop the sign-in.
            for (AuthProvider key : (Set<AuthProvider>) allowedProviders.keySet()){
                OverseaLog.debug("provider:" + key.name() +", values:" + Arrays.toString(((Set) allowedProviders.get(key)).toArray()));
            }
        } catch (Exception e) {
        }
        AuthManager.getInstance().signIn(AuthProvider.AuthProviderLINE, new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
            @Override
            public void onCallback(Boolean success, com.linecorp.trident.android.binding.Error error) {
                if(success){
                    String accessToken = AuthManager.getInstance().getAccessToken();
                    String uid = AuthManager.getInstance().getUserKey();
                    Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                    Log.d("line game","Line Game:onSuccess, uid:" + uid);
                    EventTracker.getInstance().trackLogin(uid,accessToken,"login",0,"");
                    if(!TextUtils.isEmpty(accessToken)&&!TextUtils.isEmpty(uid)){
                        finishWithToken(uid,accessToken,permissions);
                    }else{
                        finishWithError(LOGIN_FAILED, error !=null ?error.getMessage():"");
                    }
                }else{
                    Log.d("line game","Line Game:onFailure:" +  (error == null ? "unknown" : error.getMessage()));
                    EventTracker.getInstance().trackLogin("","","login",error!=null?error.getCode():LOGIN_FAILED,error!=null?error.getMessage():"");
                    finishWithError(LOGIN_FAILED,error == null ? "" : error.getMessage());
                }
            }
        });
    }
    /**
     * setResult must precede finish for the caller to receive it; permissions go only to the
     * listener, while the Intent carries uid and token.
     */
    private void finishWithToken(String uid, String token, Set<String> permissions){
        Intent intent = new Intent();
        intent.putExtra(RESULT_UID, uid);
        intent.putExtra(RESULT_TOKEN, token);
        setResult(Activity.RESULT_OK, intent);
        LoginResultHandler.listener.onSuccess(uid,token,permissions);
        finish();
    }
    /**
     * Same order as finishWithToken, with RESULT_CANCELED and extras holding the error code and a
     * message that may be empty.
     */
    private void finishWithError(int code,String msg){
        Intent intent = new Intent();
        intent.putExtra(RESULT_ERROR_CODE, code);
        intent.putExtra(RESULT_ERROR_MSG, msg);
        setResult(Activity.RESULT_CANCELED,intent);
        LoginResultHandler.listener.onFailure(code,msg);
        finish();
    }
}
