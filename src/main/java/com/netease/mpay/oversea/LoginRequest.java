/*
 * Posts a channel login to the endpoint named by the login type, turning LoginParams into form
 * fields and the response into a LoginInfo tagged with that type. It runs in two ways:
 * LoginTaskRunner executes it as a request object, while the activity constructor followed by
 * start hands the params to ApiRequest2, which logs in off the main thread and reports through
 * LoginCallback.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道登录 (POST 到登录方式的 apiPath)
 */
public class LoginRequest extends ApiRequest<LoginInfo> {

    /** the result of {@link #start()}: an expired login is aborted, a failure with its code is failed */
    public interface LoginCallback extends ApiCallback2 {
        /**
         * onLogout goes through onAborted to onError(ErrorInfo), and coded failures reach the same
         * method through onFailed, so overriding only onError(ErrorInfo) catches both; overriding
         * onAborted or onFailed separates them.
         */
        @Override
        default void onLogout(ErrorInfo errorInfo) {
            onAborted(errorInfo);
        }

        default void onAborted(ErrorInfo errorInfo) {
            onError(errorInfo);
        }

        @Override
        default void onError(int code, ErrorInfo errorInfo) {
            onFailed(code, errorInfo);
        }

        default void onFailed(int code, ErrorInfo errorInfo) {
            onError(errorInfo);
        }
    }

    private final LoginParams params;
    private final String token;
    private final boolean persist;
    private Activity activity;
    private LoginCallback callback;

    public LoginRequest(LoginParams params, String token, boolean persist) {
        super(1, params.type.apiPath);
        this.params = params;
        this.token = token;
        this.persist = persist;
    }

    /** a login of its own (see {@link #start()}) */
    public LoginRequest(Activity activity, LoginParams params, LoginCallback callback) {
        // Passes no QR token and persist true, so params.persist alone decides whether the account
        // is kept.
        this(params, null, true);
        this.activity = activity;
        this.callback = callback;
    }

    /** logs in off the main thread and keeps the account (ApiRequest2); the result goes to the callback */
    public void start() {
        // Relies on the activity and callback set by the three-argument constructor; the game id
        // comes from the shared SdkContext.
        new ApiRequest2(activity, SdkContext.getInstance().getGameId(), params, persist, callback).execute();
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        add(pairs, "third_token", params.userId);
        add(pairs, "token", params.primaryToken);
        add(pairs, "secondary_token", params.secondaryToken);
        add(pairs, "account_id", params.accountId);
        add(pairs, "channel", params.channel);
        add(pairs, "qrcode_token", token);
        if (params.scene != null) {
            pairs.add(new NameValuePair2("scene", params.scene.value));
        }
        // Both flags must be true: a request built with persist false sends 0 even when
        // params.persist is true.
        pairs.add(new NameValuePair2("persist", persist && params.persist ? "1" : "0"));
        if (params.extra != null) {
            pairs.addAll(params.extra);
        }
        return pairs;
    }

    /**
     * Null and empty values are skipped, so missing tokens or ids are not sent as empty fields.
     */
    private static void add(ArrayList<NameValue> pairs, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            pairs.add(new NameValuePair2(name, value));
        }
    }

    @Override
    protected LoginInfo parseResponse(Context context, JSONObject json) throws JSONException {
        LoginInfo info = LoginResultParser.parse(json);
        // The type comes from the params and replaces whatever the parser produced, so
        // LoginTaskRunner's guest check follows the requested type.
        info.loginType = params.type;
        return info;
    }
}
