/*
 * Login channel of type DMM. login asks the API registered as dmmstore to run login, and the
 * returned gamesId and signature go to the inherited callback as the channel id and token.
 * buildParams later turns that pair into the dmm_games_id and dmm_games_id_sign request
 * parameters. A connect or parse failure reports code -2, and an empty signature reports -3.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.api.ApiCallback;
import com.netease.mpay.oversea.api.ApiManager;
import com.netease.mpay.oversea.thirdapi.ThirdApi;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * DMM 登录
 */
public class DmmLoginChannel extends ThirdApi {

    private void notifyDmmSuccess(String gamesId, String sign) {
        if (!TextUtils.isEmpty(sign)) {
            // An empty set of extra values is passed; only the signature decides whether the login
            // succeeds.
            callback.onSuccess(gamesId, sign, new HashSet<String>());
        } else {
            callback.onFailed(-3, "Token is null");
        }
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.DMM;
    }

    @Override
    public void login(Activity activity, boolean switchAccount) {
        String apiKey = SdkContext.getSettings().getDmmApiKey();
        // Logs *** when a key is set and an empty string when not, never the key itself.
        OverseaLog.debug("DMM ApiKey:" + (TextUtils.isEmpty(apiKey) ? "" : "***"));
        ApiManager.getInstance().getApi("dmmstore").exec("login", new ApiCallback() {
            @Override
            public void onFinish(boolean success, JSONObject result) {
                if (success) {
                    try {
                        // optString gives an empty string for a missing key, so a reply without a
                        // signature ends in the -3 failure. A null result throws here and is
                        // caught as a connect failure.
                        String gameId = result.optString("gamesId");
                        String gamesIdSignature = result.optString("signature");
                        OverseaLog.debug("gamesId:" + gameId);
                        OverseaLog.debug("getGamesIdSignature:" + (TextUtils.isEmpty(gamesIdSignature) ? "" : "***"));
                        notifyDmmSuccess(gameId, gamesIdSignature);
                    } catch (Exception ignore) {
                        notifyFailure("dmm connect failed");
                    }
                } else {
                    notifyFailure("dmm connect failed");
                }
            }
        });
    }

    @Override
    public void login(Activity activity, Runnable runnable) {
        super.login(activity, runnable);
    }

    @Override
    public void login(Activity activity) {

    }


    @Override
    public ArrayList<NameValue> buildParams(String channelId, String extraData) {
        ArrayList<NameValue> params = new ArrayList<>();
        // extraData carries the signature handed to the callback. Without it no parameters are
        // added and the list stays empty.
        if (extraData != null) {
            params.add(new NameValuePair2("dmm_games_id_sign", extraData));
            params.add(new NameValuePair2("dmm_games_id", channelId));
        }

        return params;
    }

    /**
     * Every API or parsing failure in login ends here with code -2.
     */
    private void notifyFailure(String message) {
        callback.onFailed(-2, message);
    }
}
