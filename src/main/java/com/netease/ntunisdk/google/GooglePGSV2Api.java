/*
 * Wraps the Play Games Services v2 client library behind the Api<Player> interface, so the SDK can
 * sign in, read the player and friends, open the achievement, leaderboard and profile screens, and
 * push events, achievements and scores. Nearly every public operation first runs signIn, which
 * initializes the Play Games SDK, signs in and fetches the current Player. Only then does the
 * operation issue its own client call, inside the success callback. init must run before login,
 * because it stores the web client id that login passes when requesting server-side access. The
 * friend query and onActivityResult share the cached type and callback, so a consent screen can
 * resume the query.
 */
package com.netease.ntunisdk.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.FriendsResolutionRequiredException;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GooglePGSV2Api implements Api<Player> {
    private static final String TAG = "GooglePGSApi_V2";

    /**
     * Activity request codes. The first is a fixed constant made non-negative and masked to its
     * low 16 bits. Each later code is the previous one plus one, masked again, so the five codes
     * are distinct and fit in 16 bits.
     */
    private static final int RC_CHECK_ACCOUNT = Math.abs((int)1350898948L) & 0xffff;
    private static final int RC_LEADERBOARD          = Math.abs(RC_CHECK_ACCOUNT          + 1) & 0xffff;
    private static final int RC_ACHIEVEMENT          = Math.abs(RC_LEADERBOARD            + 1) & 0xffff;
    private static final int RC_SHOW_SHARING_FRIENDS_CONSENT = Math.abs(RC_ACHIEVEMENT          + 1) & 0xffff;
    private static final int RC_SHOW_PROFILE         = Math.abs(RC_SHOW_SHARING_FRIENDS_CONSENT + 1) & 0xffff;

    /**
     * Set to true once hasFriends finds loadFriends by reflection, and never reset to false.
     */
    private boolean mHasFriends = false;
    private String mChannel;
    private String mWebClientId;    // google_web_app_client_id
    private String mAppId;
    /**
     * Friend-list type saved just before the consent screen is launched and replayed by
     * onActivityResult; it stays -1 until the first consent request.
     */
    private int mCachedType = -1;
    /**
     * Callback of the most recent queryFriendList call. Each call overwrites it, so a query
     * resumed after consent reports to whichever callback was registered last.
     */
    private OnQueryFriendListCallBack mOnQueryFriendListCallBack = null;

    private GoogleCredentialApi mGoogleCredentialApi;

    /**
     * Signs in, then asks the Games sign-in client for server-side access with the web client id
     * from init, where false means the token is not force-refreshed. Only if that task succeeds
     * are the session properties published and true reported. A failed sign-in or a failed access
     * request both report false.
     */
    @Override
    public void login(Activity activity, final CallBack<Boolean> callBack) {
        UniSdkUtils.i(TAG , " start login");
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player player) {
                PlayGames.getGamesSignInClient(activity)
                        .requestServerSideAccess(mWebClientId, false)
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if(task.isSuccessful()) {
                                    String idToken = task.getResult();
                                    // UIN and USER_ID both hold the Play Games player id, and
                                    // SESSION holds the string returned by
                                    // requestServerSideAccess.
                                    SdkMgr.getInst().setPropStr("UIN", player.getPlayerId());
                                    SdkMgr.getInst().setPropStr("SESSION", idToken);
                                    SdkMgr.getInst().setPropStr("USER_ID", player.getPlayerId());
                                    SdkMgr.getInst().setPropStr("USR_NAME", player.getDisplayName());
                                    String email = "";
                                    SdkMgr.getInst().setPropStr("UEMAIL", email);
                                    callBack.onFinish(true);
                                }else{
                                    callBack.onFinish(false);
                                }
                            }
                        });
            }

            @Override
            public void onFailed() {
                callBack.onFinish(false);
            }
        });
    }

    /**
     * Shared first step for the other operations. PlayGamesSdk.initialize runs on every call,
     * before any client is obtained; then the sign-in task runs, and on success the current Player
     * is loaded and handed to the callback. Failure of either the sign-in task or the player load
     * calls onFailed.
     */
    @Override
    public void signIn(final Activity activity, final SignInCallback<Player> callback) {
        PlayGamesSdk.initialize(activity);
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                if(task.isSuccessful()) {
                    PlayersClient playersClient = PlayGames.getPlayersClient(activity);
                    playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                        @Override
                        public void onSuccess(Player player) {
                            callback.onSuccess(player);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            callback.onFailed();
                        }
                    });
                }else{
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Looks up PlayersClient.loadFriends(int, boolean) by reflection and sets the flag if the
     * lookup succeeds. Any Throwable, such as a missing class or method, is swallowed and the
     * previous value is returned. For example, the result is false while the method is absent, and
     * once it has been true it stays true.
     */
    @Override
    public boolean hasFriends() {
        try {
            Class<?> c = Class.forName("com.google.android.gms.games.PlayersClient");
            Method m = c.getDeclaredMethod("loadFriends", int.class, boolean.class);
            mHasFriends = true;
        }catch (Throwable e) {

        }
        return mHasFriends;
    }

    /**
     * Only stores the configuration and logs it. mAppId and mChannel are read nowhere else in this
     * class, while login later passes mWebClientId.
     */
    @Override
    public void init(Activity activity, String appId, String google_web_app_client_id, String channel) {
        mAppId = appId;
        mWebClientId = google_web_app_client_id;
        mChannel = channel;
        mGoogleCredentialApi = new GoogleCredentialApi();
        UniSdkUtils.i(TAG , "google_web_app_client_id="+mWebClientId+", appid="+mAppId+", channel="+mChannel);
    }

    /**
     * Does not sign out of Play Games; it completes at once with an already finished, successful
     * Task holding null.
     */
    @Override
    public void logout(Activity activity, CallBack<Task<Void>> callBack) {
        callBack.onFinish(Tasks.<Void>forResult(null));
    }

    /**
     * Handles only the friends-consent request code. Whatever the result code, the friend query is
     * replayed with the cached type and callback and with retry false, so a second failure
     * delivers an empty list instead of reopening the consent screen.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(RC_SHOW_SHARING_FRIENDS_CONSENT == requestCode) {
            queryFriendList(activity, mCachedType, false, mOnQueryFriendListCallBack);
        }
    }

    /**
     * Signs in, loads up to 200 friends without forcing a reload, and converts each Player into an
     * AccountInfo that is returned with the caller's type. A sign-in failure, or a load failure
     * not handled by consent, gives the callback an empty list. Example: type 2 with retry true
     * that hits FriendsResolutionRequiredException caches 2, opens the consent screen and calls
     * nothing yet; onActivityResult then reruns the query with type 2 and retry false.
     */
    @Override
    public void queryFriendList(final Activity activity, final int type, final boolean retry, final OnQueryFriendListCallBack queryFriendListCallBack) {
        // Saved before signing in so that onActivityResult can deliver a resumed query to this
        // callback.
        mOnQueryFriendListCallBack = queryFriendListCallBack;
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player player) {
                // Created before the load so that the failure path can hand back the same list,
                // which is still empty.
                final List<AccountInfo> list = new LinkedList<>();
                PlayGames.getPlayersClient(activity)
                        .loadFriends(200, false)
                        .addOnSuccessListener(new OnSuccessListener<AnnotatedData<PlayerBuffer>>() {
                            @Override
                            public void onSuccess(AnnotatedData<PlayerBuffer> annotatedData) {
                                for (Player p : annotatedData.get()) {
                                    UniSdkUtils.i(TAG, p + "");
                                    AccountInfo accountInfo = new AccountInfo();
                                    accountInfo.setAccountId(p.getPlayerId());
                                    accountInfo.setNickname(p.getDisplayName());
                                    Uri uri = p.getIconImageUri();
                                    // The icon is set only when the player has an icon URI;
                                    // otherwise the AccountInfo keeps its default icon.
                                    if (null != uri) {
                                        accountInfo.setIcon(uri.toString());
                                    }
                                    list.add(accountInfo);
                                }
                                if (null != queryFriendListCallBack) {
                                    queryFriendListCallBack.onFinish(list, type);
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // ask the user for friends-list consent, then query again from onActivityResult
                                if (retry &&(e instanceof FriendsResolutionRequiredException)) {
                                    PendingIntent pendingIntent = ((FriendsResolutionRequiredException) e).getResolution();
                                    try {
                                        // Cached before the screen opens so that the replay in
                                        // onActivityResult uses this query's type; the callback is
                                        // not invoked on this path.
                                        mCachedType = type;
                                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_SHOW_SHARING_FRIENDS_CONSENT, null, 0, 0, 0, null);
                                    } catch (IntentSender.SendIntentException se) {
                                        se.printStackTrace();
                                    }
                                } else {
                                    if (null != queryFriendListCallBack) {
                                        queryFriendListCallBack.onFinish(list, type);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onFailed() {
                if (null != queryFriendListCallBack) {
                    queryFriendListCallBack.onFinish(new LinkedList<AccountInfo>(), type);
                }
            }
        });
    }

    /**
     * After signing in, increments the event by incrementAmount. The task's result is not
     * observed, and a sign-in failure is only logged.
     */
    @Override
    public void updateEvent(final Activity activity, final String eventId, final int incrementAmount) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player account) {
                PlayGames.getEventsClient(activity)
                        .increment(eventId, incrementAmount);
            }

            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null account");
            }
        });
    }

    /**
     * Opens the achievements screen with RC_ACHIEVEMENT once its intent is ready. onActivityResult
     * ignores that code, and a sign-in failure is only logged.
     */
    @Override
    public void displayAchievement(final Activity activity) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player account) {
                AchievementsClient achievementsClient = PlayGames.getAchievementsClient(activity);
                achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_ACHIEVEMENT);
                    }
                });
            }

            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null account");
            }
        });
    }

    /**
     * A positive step increments the achievement by that many steps, while zero or a negative step
     * unlocks it; for example, step 3 increments by 3 and step 0 unlocks. True is reported as soon
     * as the request is issued, without waiting on its task, and only a sign-in failure reports
     * false.
     */
    @Override
    public void updateAchievement(final Activity activity, final String achievenmentId, final int step, final CallBack<Boolean> callBack) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player account) {
                if(step > 0) {
                    PlayGames.getAchievementsClient(activity)
                            .increment(achievenmentId, step);
                    callBack.onFinish(true);
                }else{
                    PlayGames.getAchievementsClient(activity)
                            .unlock(achievenmentId);
                    callBack.onFinish(true);
                }
            }

            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null account");
                callBack.onFinish(false);
            }
        });
    }

    /**
     * Requests the leaderboard intent. Success launches it with RC_LEADERBOARD and reports true,
     * while an intent failure logs the message and reports false.
     */
    @Override
    public void displayLeaderboard(final Activity activity, final String leaderboardId, final CallBack<Boolean> callBack) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player account) {
                PlayGames.getLeaderboardsClient(activity)
                        .getLeaderboardIntent(leaderboardId)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                UniSdkUtils.e(TAG, "" + e.getMessage());
                                callBack.onFinish(false);
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                activity.startActivityForResult(intent, RC_LEADERBOARD);
                                callBack.onFinish(true);
                            }
                        });
            }

            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null account");
                callBack.onFinish(false);
            }
        });
    }

    /**
     * The score is cast to long before submission, which truncates toward zero: 1234.9 becomes
     * 1234 and -2.5 becomes -2. True is reported once the submission is issued, and only a sign-in
     * failure reports false.
     */
    @Override
    public void updateRank(final Activity activity, final String id, final double score, final CallBack<Boolean> callBack) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player account) {
                PlayGames.getLeaderboardsClient(activity)
                        .submitScore(id, (long)score);
                callBack.onFinish(true);
            }

            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null account");
                callBack.onFinish(false);
            }
        });
    }

    /**
     * On sign-in failure, an empty AccountInfo is passed instead of null, so the callback receives
     * an object on both paths.
     */
    @Override
    public void queryMyAccount(final Activity activity, final CallBack<AccountInfo> callBack) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player signedInAccount) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAccountId(signedInAccount.getPlayerId());
                Uri uri = signedInAccount.getIconImageUri();
                if (null != uri) {
                    accountInfo.setIcon(uri.toString());
                }
                accountInfo.setNickname(signedInAccount.getDisplayName());
                callBack.onFinish(accountInfo);
            }

            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null signedInAccount");
                AccountInfo accountInfo = new AccountInfo();
                callBack.onFinish(accountInfo);
            }
        });
    }

    /**
     * Opens the compare-profile screen for playerId with RC_SHOW_PROFILE and reports true. A
     * failure to get the intent logs the message and reports false, as does a sign-in failure.
     */
    @Override
    public void showProfile(final Activity activity, final String playerId, final CallBack<Boolean> callBack) {
        signIn(activity, new SignInCallback<Player>() {
            @Override
            public void onSuccess(Player signedInAccount) {
                PlayersClient playersClient = PlayGames.getPlayersClient(activity);
                playersClient.getCompareProfileIntent(playerId).addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        activity.startActivityForResult(intent, RC_SHOW_PROFILE);
                        callBack.onFinish(true);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        UniSdkUtils.e(TAG, "" + e.getMessage());
                        callBack.onFinish(false);
                    }
                });
            }
            @Override
            public void onFailed() {
                UniSdkUtils.e(TAG, "null signedInAccount");
                callBack.onFinish(false);
            }
        });
    }

    /**
     * Logs an error and passes null to the callback on every call.
     */
    @Override
    public void requestEmailFromGoogleAccount(Activity activity, CallBack<String> callBack) {
        UniSdkUtils.e(TAG, "not support requestEmailFromGoogleAccount");
        callBack.onFinish(null);
    }
}
