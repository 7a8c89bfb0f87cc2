/*
 * Adapts the game-services Api returned by ApiManager to the SdkBase contract for the "google"
 * channel. It covers login and logout, leaderboards, achievements, events, friend lists, the
 * player's own account and a few JSON extend methods. Each public call logs, casts myCtx to
 * Activity and forwards to mApi; its callback reports back through the matching SdkBase completion
 * method or, for extend methods, through a JSON string sent with extendFuncCall. myCtx must
 * therefore be an Activity. The friend feature is read from the Api once in the constructor and
 * published in init, and displayLeaderboard and displayAchievement share one debounce timestamp.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.google.Api;
import com.netease.ntunisdk.google.ApiManager;
import com.netease.ntunisdk.google.CallBack;
import com.netease.ntunisdk.google.OnQueryFriendListCallBack;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"all", "HardCodedStringLiteral"})
public class SdkGoogleX extends SdkBase {

    private static final String TAG = "SdkGoogleX";
    private static final String SDK_VERSION = "6.0";
    private static final String CHANNEL_ID = "google";

    private Api mApi;
    private boolean mHasFriends = false;

    // Time in milliseconds of the last accepted leaderboard or achievement display; starting at 0
    // lets the first call through.
    private long preExeTime = 0;

    public SdkGoogleX(Context context) {
        super(context);

        mApi = ApiManager.getApi();
        // Asked once here; init later publishes the answer as FEATURE_HAS_FRIEND.
        mHasFriends = mApi.hasFriends();
    }

    private String getString(String s) {
        // Looks up a string resource by name in the app's own package; an unknown name gives id 0,
        // and getString(0) then throws Resources.NotFoundException, so both names read in init
        // must be defined.
        int g = myCtx.getResources().getIdentifier(s, "string", myCtx.getPackageName());
        String gid = myCtx.getString(g);
        return gid;
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult");
        UniSdkUtils.i(TAG, "requestCode=" + requestCode);
        UniSdkUtils.i(TAG, "resultCode=" + resultCode);
        mApi.onActivityResult((Activity) myCtx, requestCode, resultCode, data);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.i(TAG, "init");
        setFeature("FEATURE_HAS_LOGOUT", true);
        setFeature("FEATURE_HAS_GOOGLEGAMESERVICE", true);

        setFeature("FEATURE_HAS_RANK", true);
        setFeature("FEATURE_HAS_ACHIEVEMENT", true);
        setFeature("FEATURE_HAS_FRIEND", mHasFriends);

        String channel = this.getChannel();
        String google_client_id = getString("google_web_app_client_id");

        String gidst = this.getString("google_sc_app_id");

        UniSdkUtils.i(TAG, "google_sc_app_id=" + gidst);
        // Any parse failure leaves 0, so "abc" or an empty id triggers the error below while
        // "123456" passes; either way mApi.init receives the raw string, not the parsed number.
        long gappid = 0;
        try {
            gappid = Long.parseLong(gidst);
        } catch (Exception e) {

        }

        if (0 == gappid) {
            UniSdkUtils.e(TAG, "google_app_id must be a long integer, please do modify Unipack settings");
            // The problem is only logged and shown as a long toast; init goes on and the listener
            // still gets 0.
            Toast.makeText(myCtx, "ERROR: google_app_id must be a long integer", Toast.LENGTH_LONG).show();
        }

        if (null != mApi) {
            mApi.init((Activity) myCtx, gidst, google_client_id, channel);
        }

        listener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, " start login");
        if (null != mApi) {
            mApi.login((Activity) myCtx, new CallBack<Boolean>() {
                @Override
                public void onFinish(Boolean isSuc) {
                    // On success only the login state is set here before loginDone(0); on failure
                    // the common properties are reset and loginDone receives code 10.
                    if (isSuc) {
                        setLoginStat(1);
                        loginDone(0);
                    } else {
                        resetCommonProp();
                        loginDone(10);
                    }
                }
            });
        }
    }

    @Override
    public String getLoginSession() {
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (hasLogin()) {
            return getPropStr("UIN");
        } else {
            return "";
        }
    }

    @Override
    public void checkOrder(OrderInfo info) {
        UniSdkUtils.i(TAG, "checkOrder");

        // With no sub-SDK instances the order is marked with status 3 and a reason, then reported
        // done at once.
        if (sdkInstMap == null || sdkInstMap.size() < 1) {
            UniSdkUtils.e(TAG, "sdkInstMap为空或size()小于1");
            info.setOrderStatus(3);
            info.setOrderErrReason("sdkInstMap为空或size()小于1");
            checkOrderDone(info);

        } else {
            // Otherwise the whole check is delegated to the first key in the map's iteration
            // order; any further instances are not consulted.
            String sdkToCheck = (String) sdkInstMap.keySet().iterator().next();
            SdkBase sdkInst = sdkInstMap.get(sdkToCheck);
            sdkInst.checkOrder(info);
        }
    }

    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void share(ShareInfo share_info) {

    }

    @Override
    public void logout() {
        UniSdkUtils.i(TAG, "logout");

        if (null != mApi) {
            mApi.logout((Activity) myCtx, new CallBack<Task<Void>>() {
                @Override
                public void onFinish(Task<Void> result) {
                    // The task result is ignored: properties are reset and logoutDone(0) is
                    // reported whether or not the sign-out succeeded.
                    resetCommonProp();
                    logoutDone(0);
                }
            });
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL_ID;
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void exit() {
        super.exit();
    }

    @Override
    public void updateRank(String rankID, double score) {
        UniSdkUtils.i(TAG, "updateRank");
        UniSdkUtils.i(TAG, "id=" + rankID);
        UniSdkUtils.i(TAG, "score=" + score);
        if (null != mApi) {
            mApi.updateRank((Activity) myCtx, rankID, score, new CallBack<Boolean>() {
                @Override
                public void onFinish(Boolean result) {
                    updateRankFinished(result);
                }
            });
        }
    }

    @Override
    public void displayLeaderboard(String id) {
        UniSdkUtils.i(TAG, "displayLeaderboard, leaderboardId:" + id);
        //防抖动
        if (1200 > System.currentTimeMillis() - preExeTime) {
            UniSdkUtils.w(TAG, "cool down.");
            return;
        }
        // The timestamp is stored before the api check, so even a call that reaches no api
        // restarts the cool-down.
        preExeTime = System.currentTimeMillis();

        if (null != mApi) {
            mApi.displayLeaderboard((Activity) myCtx, id, new CallBack<Boolean>() {
                @Override
                public void onFinish(Boolean result) {
                    UniSdkUtils.w(TAG, "displayLeaderboard finish.");
                }
            });
        }
    }

    @Override
    public void updateAchievement(String id, int step) {
        UniSdkUtils.i(TAG, "updateAchievement");
        UniSdkUtils.i(TAG, "achievenmentId=" + id);
        UniSdkUtils.i(TAG, "step=" + step);
        if (null != mApi) {
            mApi.updateAchievement((Activity) myCtx, id, step, new CallBack<Boolean>() {
                @Override
                public void onFinish(Boolean result) {
                    updateAchievementFinished(result);
                }
            });
        }
    }

    @Override
    public void displayAchievement() {
        UniSdkUtils.i(TAG, "displayAchievement");
        //防抖动
        if (1200 > System.currentTimeMillis() - preExeTime) {
            UniSdkUtils.w(TAG, "cool down.");
            return;
        }
        preExeTime = System.currentTimeMillis();

        if (null != mApi) {
            mApi.displayAchievement((Activity) myCtx);
        }
    }

    @Override
    public void updateEvent(String id, int incrementAmount) {
        UniSdkUtils.i(TAG, "updateEvent");
        UniSdkUtils.i(TAG, "eventId=" + id);
        UniSdkUtils.i(TAG, "incrementAmount=" + incrementAmount);
        if (null != mApi) {
            mApi.updateEvent((Activity) myCtx, id, incrementAmount);
        }
    }

    @Override
    public void queryFriendList() {
        // The public queries map to types 0, 1 and 2 and always force a reload; type 3 is used
        // only by the JSON extend path.
        queryFriendList(0, true);
    }

    @Override
    public void queryFriendListInGame() {
        queryFriendList(1, true);
    }

    @Override
    public void queryAvailablesInvitees() {
        queryFriendList(2, true);
    }

    private void queryFriendList(int queryType, boolean forceReload) {
        UniSdkUtils.i(TAG, "queryFriendList");
        if (null != mApi) {
            mApi.queryFriendList((Activity) myCtx, queryType, forceReload, new OnQueryFriendListCallBack() {
                @Override
                public void onFinish(List<AccountInfo> data, int queryType) {
                    queryFriendListCallback(data, queryType);
                }
            });
        }
    }

    private void queryFriendListCallback(List<AccountInfo> data, int queryType) {
        // Routes the result by the queryType the Api hands back: 0 to 2 go to the matching SdkBase
        // completion method, 3 becomes a JSON reply, and any other value is dropped.
        switch (queryType) {
            case 0:
                queryFriendListFinished(data);
                break;

            case 1:
                queryFriendListInGameFinished(data);
                break;

            case 2:
                queryAvailablesInviteesFinished(data);
                break;

            case 3:
                // Builds {"methodId":"queryFriendList","results":[...]} with each AccountInfo
                // converted by obj2Json; any exception, including one from a null list, ends with
                // no reply.
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.putOpt("methodId", "queryFriendList");
                    JSONArray results = new JSONArray();
                    for (AccountInfo info : data) {
                        results.put(AccountInfo.obj2Json(info));
                    }
                    jObject.putOpt("results", results);
                    extendFuncCall(jObject.toString());
                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public void queryMyAccount() {
        UniSdkUtils.i(TAG, "queryMyAccount");
        if (null != mApi) {
            mApi.queryMyAccount((Activity) myCtx, new CallBack<AccountInfo>() {
                @Override
                public void onFinish(AccountInfo data) {
                    queryMyAccountFinished(data);
                }
            });
        }
    }

    private void showProfile(String playerId) {
        // Reached only from extendFunc with a non-empty playerId; the completion result is ignored
        // and nothing is reported back.
        mApi.showProfile((Activity) myCtx, playerId, new CallBack<Boolean>() {
            @Override
            public void onFinish(Boolean data) {

            }
        });
    }

    @Override
    public void extendFunc(String jsonObjectStr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonObjectStr);
        try {
            JSONObject jObject = new JSONObject(jsonObjectStr);
            String methodId = jObject.optString("methodId");
            // methodId is matched ignoring case; unknown ids get no reply, and invalid JSON only
            // prints a stack trace.
            if ("requestEmailFromGoogleAccount".equalsIgnoreCase(methodId)) {
                requestEmailFromGoogleAccount();
            } else if ("signOutGoogleAccount".equalsIgnoreCase(methodId)) {
                signOut();
            } else if ("queryFriendList".equalsIgnoreCase(methodId)) {
                queryFriendList(3, true);
            } else if ("showProfile".equalsIgnoreCase(methodId)) {
                String playerId = jObject.optString("playerId");
                // A missing or empty playerId is logged as an error and no profile is shown.
                if (!TextUtils.isEmpty(playerId)) {
                    showProfile(playerId);
                } else {
                    UniSdkUtils.e(TAG, "playerId invalid.");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestEmailFromGoogleAccount() {
        UniSdkUtils.i(TAG, "requestEmailFromGoogleAccount");
        if (null != mApi) {
            mApi.requestEmailFromGoogleAccount((Activity) myCtx, new CallBack<String>() {
                @Override
                public void onFinish(String email) {
                    requestEmailFromGoogleAccountCallback(email);
                }
            });
        }
    }

    private void requestEmailFromGoogleAccountCallback(String email) {
        UniSdkUtils.i(TAG, "requestEmailFromGoogleAccountCallback, " + email);
        try {
            JSONObject jObject = new JSONObject();
            jObject.putOpt("methodId", "requestEmailFromGoogleAccount");
            // A null email puts an "error" field in place of "email", so the reply carries exactly
            // one of the two.
            if (null != email) {
                jObject.putOpt("email", email);
            } else {
                jObject.putOpt("error", "invalid sign-in account");
            }
            extendFuncCall(jObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void signOut() {
        if (null != mApi) {
            // Reuses mApi.logout, but unlike logout() it neither resets properties nor calls
            // logoutDone; it reports the task's complete, successful and canceled flags as JSON
            // through extendFuncCall.
            mApi.logout((Activity) myCtx, new CallBack<Task<Void>>() {
                @Override
                public void onFinish(Task<Void> result) {
                    try {
                        JSONObject jObject = new JSONObject();
                        jObject.putOpt("methodId", "signOutGoogleAccount");

                        jObject.putOpt("complete", result.isComplete());
                        jObject.putOpt("successful", result.isSuccessful());
                        jObject.putOpt("canceled", result.isCanceled());
                        extendFuncCall(jObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    interface CheckAccountCallback {
        void onCallback(GoogleSignInAccount account);
    }

    interface SignOutCallback {
        void onCallback(Task<Void> result);
    }

}
