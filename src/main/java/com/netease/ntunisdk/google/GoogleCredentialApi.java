/*
 * Provides Google sign-in through the androidx Credential Manager for two callers. One is the
 * oversea ApiManager registry, which this class joins in its constructor and drives through exec.
 * The other is the SDK's Api interface, used through init and login. attachContext must come
 * before init(JSONObject), because the CredentialManager is built from mContext, and apiLogin
 * needs that manager. A login first asks for a Google ID token from already-authorized accounts
 * and, on NoCredentialException, falls back to the Sign in with Google flow. Results go to the
 * callback as JSON with a code and message, plus idToken and uid on success. Play Games features
 * only log that they are unsupported.
 */
package com.netease.ntunisdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.netease.mpay.oversea.api.ApiCallback;
import com.netease.mpay.oversea.api.ApiWrapper;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * 仅支持登录
 */
public class GoogleCredentialApi implements ApiWrapper<CredentialManager>, Api<CredentialManager> {

    /**
     * Set by attachContext; init(Activity, …) fills it with the activity.
     */
    private Context mContext;

    private final static String TAG = "GooglePGSApi";
    private boolean isReady = false;
    /**
     * Server client id stored by init(Activity, …) and used by login.
     */
    private String mWebClientId;
    private String mAppId;
    private String mChannel;
    /**
     * Null until init(JSONObject) runs; every credential request goes through it.
     */
    private CredentialManager mCredentialManager;

    /**
     * Registers this instance under "google" when it is built, so an instance created by getApi is
     * also reachable through the registry.
     */
    public GoogleCredentialApi() {
        com.netease.mpay.oversea.api.ApiManager.getInstance().put("google", this);
    }

    @Override
    public CredentialManager getApiInstance() {
        return mCredentialManager;
    }

    @Override
    public String apiName() {
        return "google";
    }

    @Override
    public void attachContext(Context context) {
        this.mContext = context;
    }

    /**
     * params are ignored. Repeated calls keep the first manager.
     */
    @Override
    public void init(JSONObject params) {
        if (mCredentialManager == null) {
            mCredentialManager = CredentialManager.create(mContext);
        }
    }

    /**
     * "switch" goes straight to the Sign in with Google flow, while "login" tries the ID-token
     * path first. Other names do nothing, and onResult is not called.
     */
    @Override
    public void exec(Activity ctx, String funcName, JSONObject args, ApiCallback onResult) {
        if ("switch".equalsIgnoreCase(funcName)) {
            String clientId = args.optString("clientId");
            startGoogleSignIn(ctx, clientId, onResult);
        } else if ("login".equalsIgnoreCase(funcName)) {
            String clientId = args.optString("clientId");
            startGoogleIdLogin(ctx, clientId, onResult);
        }
    }

    @Override
    public void exec(String funcName, ApiCallback onResult) {

    }

    @Override
    public boolean isReady() {
        // Both identity option classes must load for this API to count as ready.
        try {
            Class.forName("com.google.android.libraries.identity.googleid.GetGoogleIdOption");
            Class.forName("com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 使用 credential manager 登录
     * @param ctx 上下文
     */
    private void startGoogleSignIn(Activity ctx, String mClientId, ApiCallback callBack) {
        GetSignInWithGoogleOption googleOption = new GetSignInWithGoogleOption.Builder(mClientId)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleOption)
                .build();
        // No fallback runnable is passed, so a NoCredentialException here is reported as code 5
        // instead of retrying.
        apiLogin(ctx, request, callBack, null);
    }

    /**
     * Limiting to authorized accounts with auto-select lets a returning user with a single
     * matching account sign in without a chooser.
     */
    private void startGoogleIdLogin(Activity activity, String mClientId, ApiCallback callBack) {
        // 拉起 Google Id Token，无已授权账号时改用 Sign in with Google
        GetGoogleIdOption getGoogleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true)
                .setAutoSelectEnabled(true)
                .setServerClientId(mClientId)
                .build();
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(getGoogleIdOption)
                .build();

        // The fallback calls startGoogleSignIn, which passes a null fallback, so at most one retry
        // happens.
        apiLogin(activity, request, callBack, new Runnable() {
            @Override
            public void run() {
                startGoogleSignIn(activity, mClientId, callBack);
            }
        });
    }

    private void apiLogin(Activity ctx, GetCredentialRequest request, ApiCallback callBack, Runnable onErrorRun) {
        CancellationSignal signal = new CancellationSignal();
        // If this signal is cancelled, the caller gets code 1 with msg "cancel".
        signal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 1);
                    jsonObject.put("msg", "cancel");
                    callBack.onFinish(false, jsonObject);
                } catch (Exception e) {
                    callBack.onFinish(false, new JSONObject());
                }
            }
        });
        // Results arrive on AsyncTask's serial executor, a background thread, so callbacks must
        // move to the main thread before touching UI.
        mCredentialManager.getCredentialAsync(ctx, request, signal, AsyncTask.SERIAL_EXECUTOR,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse getCredentialResponse) {
                        Credential credential = getCredentialResponse.getCredential();
                        // Only a custom credential of the Google ID token type is turned into a
                        // result.
                        if ((credential instanceof CustomCredential) && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equalsIgnoreCase(credential.getType())) {
                            Bundle data = credential.getData();
                            // The token and account id come from the credential's data bundle. A
                            // success result has the shape {code: 0, msg, idToken, uid}.
                            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(data);
                            Log.d("Google Credential Api", googleIdTokenCredential.toString());
                            String idToken = googleIdTokenCredential.getIdToken();
                            String uid = googleIdTokenCredential.getId();
                            Log.d("Google Credential Api", "UID:" + uid);
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("code", 0);
                                jsonObject.put("msg", "success");
                                jsonObject.put("idToken", idToken);
                                jsonObject.put("uid", uid);
                                callBack.onFinish(true, jsonObject);
                            } catch (Exception e) {
                                callBack.onFinish(false, new JSONObject());
                            }
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        int code;
                        // Each exception type maps to a fixed code. For example, a user dismissing
                        // the dialog raises GetCredentialCancellationException and yields code 16,
                        // along with the exception's type and message.
                        if (e instanceof NoCredentialException) {
                            code = 5;
                            // With a fallback, this attempt sends no callback, and the fallback
                            // reports instead.
                            if (onErrorRun != null) {
                                onErrorRun.run();
                                return;
                            }
                        } else if (e instanceof GetCredentialCancellationException) {
                            code = 16;
                        } else if (e instanceof GetCredentialInterruptedException) {
                            code = 14;
                        } else if (e instanceof GetCredentialUnsupportedException) {
                            code = 3;
                        } else {
                            code = 13;
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("code", code);
                            jsonObject.put("type", e.getType());
                            jsonObject.put("msg", e.getErrorMessage());
                            callBack.onFinish(false, jsonObject);
                        } catch (Exception ex) {
                            callBack.onFinish(false, new JSONObject());
                        }
                    }
                });
    }

    @Override
    public void init(Activity activity, String appId, String clientId, String channel) {
        this.mAppId = appId;
        this.mWebClientId = clientId;
        this.mChannel = channel;
        attachContext(activity);
        init(new JSONObject());
    }

    @Override
    public void login(Activity activity, CallBack<Boolean> callBack) {
        // On success, uid is stored as UIN and idToken as SESSION before the boolean is forwarded.
        // On failure, only false is passed on and the error JSON is dropped.
        startGoogleIdLogin(activity, mWebClientId, new ApiCallback() {
            @Override
            public void onFinish(boolean isOk, JSONObject resp) {
                if (isOk) {
                    SdkMgr.getInst().setPropStr("UIN", resp.optString("uid"));
                    SdkMgr.getInst().setPropStr("SESSION", resp.optString("idToken"));
                }
                callBack.onFinish(isOk);
            }
        });
    }

    @Override
    public void signIn(Activity activity, SignInCallback<CredentialManager> callBack) {

    }

    @Override
    public void logout(Activity activity, CallBack<Task<Void>> logoutTask) {
        // No credential state is cleared. The caller gets an already-completed Task with a null
        // result.
        logoutTask.onFinish(Tasks.<Void>forResult(null));
    }

    @Override
    public void queryFriendList(Activity activity, int page, boolean reset, OnQueryFriendListCallBack onQueryFriendListCallBack) {
        UniSdkUtils.e(TAG, "queryFriendList, not support");
    }

    @Override
    public boolean hasFriends() {
        // Friends are not supported, so this always reports none.
        return false;
    }

    @Override
    public void updateEvent(Activity activity, String id, int eventNum) {
        UniSdkUtils.e(TAG, "updateEvent, not support");
    }

    @Override
    public void displayAchievement(Activity activity) {
        UniSdkUtils.e(TAG, "displayAchievement, not support");
    }

    @Override
    public void updateAchievement(Activity activity, String id, int status, CallBack<Boolean> callBack) {
        // callBack is never invoked, so a caller waiting on it gets no answer. The other
        // unsupported methods below that take a callback behave the same way.
        UniSdkUtils.e(TAG, "updateAchievement, not support");
    }

    @Override
    public void displayLeaderboard(Activity activity, String id, CallBack<Boolean> callBack) {
        UniSdkUtils.e(TAG, "displayLeaderboard, not support");
    }

    @Override
    public void updateRank(Activity activity, String id, double value, CallBack<Boolean> callBack) {
        UniSdkUtils.e(TAG, "updateRank, not support");
    }

    @Override
    public void queryMyAccount(Activity activity, CallBack<AccountInfo> callBack) {
        UniSdkUtils.e(TAG, "queryMyAccount, not support");
    }

    @Override
    public void showProfile(Activity activity, String playId, CallBack<Boolean> callBack) {
        UniSdkUtils.e(TAG, "showProfile, not support");
    }

    @Override
    public void requestEmailFromGoogleAccount(Activity activity, CallBack<String> callBack) {
        UniSdkUtils.e(TAG, "requestEmailFromGoogleAccount, not support");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
