/*
 * Base of the server requests, where a subclass supplies the method and path, adds params through
 * up to four hooks and overrides parseResponse. resolveBaseUrl, buildQuery and buildHeaders form
 * the HTTP call, and parse turns the reply into a result. Params are gathered in a fixed order:
 * the map hook, buildParams, getRequestParams and buildParamList, then the common params. They go
 * into the URL for method 0 and into the form body otherwise. parse raises an ApiException for a
 * non-zero code and for a body that fails to parse.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.modules.AlertType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mpay 服务器接口: method 0 GET (参数在 URL 中), 1 POST (参数为表单)
 */
public abstract class ApiRequest<T> {
    private final int method;
    private final String path;

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getHostName() {
        return Uri.parse(getServerHost()).getHost();
    }

    static String getServerHost() {
        SdkSettings settings = SdkContext.getSettings();
        // When hasServerHost is set, the configured server host is used instead of the default
        // host.
        return settings.hasServerHost ? settings.serverHost : settings.host;
    }

    public ArrayList<NameValue> buildHeaders(Context context) {
        ArrayList<NameValue> headers = new ArrayList<NameValue>();
        // The User-Agent carries the SDK version, the device model and the API level.
        headers.add(new NameValuePair2("User-Agent", "NetEaseMpayOversea/a" + RequestDefaults.SDK_VERSION
                + " (" + Build.MODEL + ";" + Build.VERSION.SDK_INT + ")"));
        // Only a non-GET request declares a form content type, matching buildQuery, which returns
        // a body only in that case.
        if (method != 0) {
            headers.add(new NameValuePair2("Content-Type", "application/x-www-form-urlencoded"));
        }
        return headers;
    }

    /** the request url; a GET carries its params in it */
    public String resolveBaseUrl(Context context, String hostId) {
        String url = path.startsWith("http") ? path
                : getServerHost() + (path.startsWith("/") ? "" : "/") + path;
        if (method != 0) {
            return url;
        }
        // The params are joined with & when the URL already holds a ?, so /a?b=1 becomes /a?b=1&
        // followed by the params.
        return url + (url.contains("?") ? "&" : "?") + toQuery(context);
    }

    /** the form body of a POST, null for a GET */
    public String buildQuery(Context context) {
        return method == 0 ? null : toQuery(context);
    }

    private String toQuery(Context context) {
        // The common params are appended after the request's own, and a name present in both is
        // not merged here.
        ArrayList<NameValue> pairs = buildRequestParams(context);
        pairs.addAll(buildCommonParams(context, null));
        return StreamUtils.toQueryString(pairs);
    }

    public ArrayList<NameValue> buildCommonParams(Context context, String code) {
        SdkContext sdk = SdkContext.getInstance();
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        pairs.add(new NameValuePair2("cp", "a"));
        pairs.add(new NameValuePair2("cv", RequestDefaults.SDK_VERSION));
        pairs.add(new NameValuePair2("game_id", sdk.getGameId()));
        pairs.add(new NameValuePair2("app_channel", sdk.getAppChannel()));
        // lang and udid are left out when unset; code is added only when non-empty, and toQuery
        // always passes null.
        if (sdk.getLanguage() != null) {
            pairs.add(new NameValuePair2("lang", sdk.getLanguage().getLanguageRegion()));
        }
        if (!TextUtils.isEmpty(sdk.getUdid())) {
            pairs.add(new NameValuePair2("udid", sdk.getUdid()));
        }
        if (!TextUtils.isEmpty(code)) {
            pairs.add(new NameValuePair2("code", code));
        }
        return pairs;
    }

    public ArrayList<NameValue> buildRequestParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        // The map hook's entries come first, and a HashMap gives them in no defined order.
        for (Map.Entry<String, String> e : buildParamMap(context).entrySet()) {
            pairs.add(new NameValuePair2(e.getKey(), e.getValue()));
        }
        addAll(pairs, buildParams(context));
        addAll(pairs, getRequestParams(context));
        addAll(pairs, buildParamList(context));
        return pairs;
    }

    /**
     * A hook that returns null adds no params, so every hook may return null.
     */
    private static void addAll(ArrayList<NameValue> to, ArrayList<NameValue> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    protected HashMap<String, String> buildParamMap(Context context) {
        return new HashMap<String, String>();
    }

    protected ArrayList<NameValue> buildParams(Context context) {
        return null;
    }

    protected ArrayList<NameValue> getRequestParams(Context context) {
        return null;
    }

    protected ArrayList<NameValue> buildParamList(Context context) {
        return null;
    }

    public T parse(Context context, HttpResponse response) throws ApiException {
        JSONObject json;
        try {
            json = new JSONObject(response.body);
        } catch (Exception e) {
            throw new ApiException.Failure(new ErrorInfo(10004, null));
        }
        // The body's code takes priority; without one, an HTTP status of 400 or above becomes the
        // code. For example, a 502 reply whose JSON lacks code throws with 502, while a 200 reply
        // without code counts as success.
        int code = json.optInt("code", response.code >= 400 ? response.code : 0);
        if (code != 0) {
            // alert_type defaults to 2 when absent, and the whole JSON is kept on the error for
            // callers that need other fields.
            throw new ApiException(new ErrorInfo(code, json.optString("msg", null),
                    AlertType.convert(json.optInt("alert_type", 2)), json.optString("extra", null), null).setJson(json));
        }
        try {
            return parseConfig(context, json);
        } catch (JSONException e) {
            // Only a JSONException from the subclass parser becomes code 10001; other exceptions
            // propagate unchanged.
            throw new ApiException(new ErrorInfo(10001, null).setJson(json));
        }
    }

    /**
     * An extra hook over parseResponse that forwards to it by default.
     */
    protected T parseConfig(Context context, JSONObject json) throws JSONException {
        return parseResponse(context, json);
    }

    protected T parseResponse(Context context, JSONObject json) throws JSONException {
        // The default returns null, so a request that overrides no parser succeeds with a null
        // result.
        return null;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String def) {
        // An explicit JSON null gives the default, because it is checked before optString is
        // called.
        return json == null || json.isNull(key) ? def : json.optString(key, def);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }
}
