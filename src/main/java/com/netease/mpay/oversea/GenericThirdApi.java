/*
 * Starts a channel login for the LoginType fixed at construction and reports through the inherited
 * callback as onSuccess(uid, token, permissions), onFailed or onCancel. GOOGLE goes through the
 * api wrapper named "google", DMM through DmmLoginChannel, LINE_GAME through LineGameLoginActivity
 * with a static result listener, and TIKTOK through the TikTok open SDK with a handler kept in a
 * singleton holder. Any type without its own branch fails at once.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.authorize.model.Authorization;
import com.netease.mpay.oversea.api.ApiCallback;
import com.netease.mpay.oversea.api.ApiManager;
import com.netease.mpay.oversea.api.ApiWrapper;
import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity;
import com.netease.mpay.oversea.thirdapi.LoginResultHandler;
import com.netease.mpay.oversea.thirdapi.ThirdApi;
import com.netease.mpay.oversea.thirdapi.TikTokResultHandler;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 通过渠道 SDK 登录：Google（api.ApiManager 里的 "google"）、DMM、LINE Game（LineGameLoginActivity）、
 * TikTok（TikTok 应用回到 TikTokEntryActivity）；其它渠道的 SDK 不在应用里。
 */
public class GenericThirdApi extends ThirdApi {
    private final LoginType loginType;

    public GenericThirdApi(LoginType loginType) {
        this.loginType = loginType;
    }

    @Override
    public LoginType getLoginType() {
        return loginType;
    }

    @Override
    public void login(final Activity activity, boolean switchAccount) {
        switch (loginType) {
            case GUEST:
                // no channel SDK: the login request itself makes (or finds) the device's guest
                callback.onSuccess(null, null, null);
                break;
            case GOOGLE:
                loginGoogle(activity, switchAccount);
                break;
            case DMM:
                DmmLoginChannel dmm = new DmmLoginChannel();
                // DmmLoginChannel is given this object's callback, so the caller gets results on
                // the same callback as with every other type.
                dmm.callback = callback;
                dmm.login(activity, switchAccount);
                break;
            case LINE_GAME:
                // The listener is a static field and must be set before the login activity starts;
                // a later LINE_GAME login replaces it.
                LoginResultHandler.listener = new LineGameLoginActivity.LoginResultListener() {
                    @Override
                    public void onSuccess(String uid, String token, Set<String> exPermissions) {
                        AnalyticsImpl.getInstance().trackLineUser(uid);
                        callback.onSuccess(uid, token, exPermissions);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailed(code, msg);
                    }
                };
                AnalyticsImpl.getInstance().startGrowthyApi(activity);
                // The second argument is the negation of switchAccount.
                LineGameLoginActivity.login(activity, !switchAccount);
                break;
            case TIKTOK:
                // Without the app installed, the login fails with -1 before any handler is
                // registered.
                if (!LoginChannelChecker.isTiktokAvailable(activity)) {
                    callback.onFailed(-1, "tiktok is not installed");
                    return;
                }
                // The handler is set before authorize so the result delivered later through the
                // holder has a target.
                TikTokResultHandler.Holder.getInstance().setHandler(new TikTokResultHandler() {
                    @Override
                    public void onAuthCode(String authCode) {
                        // Success reports the client key in the uid slot and the auth code in the
                        // token slot, with an empty permission set.
                        callback.onSuccess(LoginChannelChecker.getTiktokClientKey(activity), authCode, new HashSet<String>());
                    }

                    @Override
                    public void onError(int code) {
                        callback.onFailed(code, "tiktok auth failed");
                    }
                });
                Authorization.Request request = new Authorization.Request();
                request.scope = "user.info.basic";
                // When authorize returns false, the failure goes through the same holder and
                // reaches the handler just set, with code -1.
                if (!TikTokOpenApiFactory.create(activity).authorize(request)) {
                    TikTokResultHandler.Holder.getInstance().onError(-1);
                }
                break;
            default:
                callback.onFailed(-1, loginType.getTypeName() + " sdk is not available");
                break;
        }
    }

    private void loginGoogle(final Activity activity, boolean switchAccount) {
        ApiWrapper api = ApiManager.getInstance().getApi("google");
        // A missing or not-ready wrapper fails with -1 before init or exec runs.
        if (api == null || !api.isReady()) {
            callback.onFailed(-1, "google sdk is not available");
            return;
        }
        api.attachContext(activity);
        api.init(new JSONObject());
        JSONObject args = new JSONObject();
        try {
            // An error while putting the client id is ignored, so exec may run with empty args.
            args.put("clientId", LoginChannelChecker.getWebClientId(activity));
        } catch (Exception ignore) {
        }
        api.exec(activity, switchAccount ? "switch" : "login", args, new ApiCallback() {
            @Override
            public void onFinish(final boolean isOk, final JSONObject resp) {
                // The wrapper's result is moved onto the UI thread before the login callback is
                // invoked.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isOk) {
                            callback.onSuccess(resp.optString("uid"), resp.optString("idToken"), new HashSet<String>());
                        } else if (resp.optInt("code") == 1 || resp.optInt("code") == 16) {
                            callback.onCancel();
                        } else {
                            callback.onFailed(resp.optInt("code", -1), resp.optString("msg"));
                        }
                    }
                });
            }
        });
    }
}
