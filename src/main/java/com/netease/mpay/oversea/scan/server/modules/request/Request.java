/*
 * Base for one server call: a subclass supplies the URL, headers, query and body parameters,
 * ServerApi sends them and then calls parseResp. parseResp first asks filterApiError for an error
 * body; if that is empty it decodes the raw content, then reads it as a JSON object and hands it
 * to parseContent. The static helpers wrap the org.json getters and give the opt-getters fixed
 * defaults.
 */
package com.netease.mpay.oversea.scan.server.modules.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.modules.ApiCallException;
import com.netease.mpay.oversea.scan.server.modules.ApiError;
import com.netease.mpay.oversea.scan.server.net.FetchUrl;
import com.netease.mpay.oversea.scan.server.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class Request<Response> {
    public abstract String getURL();

    public abstract HashMap<String, String> createHeaders(Context context);

    public abstract ArrayList<NameValuePair> createQueryDatas(Context context, String gameId);

    /**
     * JSON that is malformed or is not an object, e.g. a top-level array that fails the cast, ends
     * as ApiNetworkException with error code 10004; an ApiCallException from filterApiError is not
     * caught here.
     */
    public Response parseResp(Activity context, FetchUrl.FetchUrlResponse response) throws ApiCallException {
        ApiError error = new ApiError();
        try {
            // A non-empty result replaces the response body as the text to parse.
            String errStr = filterApiError(context, response);
            String content;
            if (TextUtils.isEmpty(errStr)) {
                // Decoded with the platform default charset.
                content = new String(response.content);
            } else {
                content = errStr;
            }

            JSONTokener tokener = new JSONTokener(content);
            JSONObject jsonObject = (JSONObject) tokener.nextValue();
            return parseContent(context, jsonObject);
        } catch (ClassCastException | JSONException e) {
            error.code = ApiError.ERR_NETWORK;
        }
        // Reached only after a parse failure, because a successful parse returns above.
        throw new ApiCallException.ApiNetworkException(error);
    }

    /**
     * Default delegates to the one-argument overload, which throws, so the null return is only
     * reached when a subclass overrides that overload and it returns normally.
     */
    public String filterApiError(Activity context, FetchUrl.FetchUrlResponse response) throws ApiCallException{
        filterApiError(response);
        return null;
    }

    protected void filterApiError(FetchUrl.FetchUrlResponse response) throws ApiCallException {
        // Always fails with a generic 10001 error and a DIALOG alert, so a request that overrides
        // neither filterApiError never reaches parseContent.
        throw new ApiCallException(new ApiError());
    }

    protected Response parseContent(Context context, @SuppressWarnings("unused") JSONObject resp) throws JSONException {
        // Default yields null; a subclass builds its result from the parsed object.
        return null;
    }

    protected int method;
    protected String apiSuffix;
    /**
     * Both values are stored as given; getMethod hands method to ServerApi for the fetch.
     */
    public Request(int method, String apiSuffix) {
        this.method = method;
        this.apiSuffix = apiSuffix;
    }

    public int getMethod() {
        return method;
    }

    /**
     * Builds a lowercase language-country tag from the default Locale, e.g. en_US gives "en-us"; a
     * null or blank part falls back to "zh-cn", so a language-only locale such as "en" also gives
     * "zh-cn".
     */
    protected String getLocale() {
        Locale locale = Locale.getDefault();

        if (null == locale) {
            return "zh-cn";
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();

        if (null == language || null == country) {
            return "zh-cn";
        }

        language = language.trim().toLowerCase();
        country = country.trim().toLowerCase();
        if (language.equals("") || country.equals("")) {
            return "zh-cn";
        }

        return language + '-' + country;
    }
    
    /**
     * The body parameters that ServerApi asks for, produced by the subclass's getDatas.
     */
    public ArrayList<NameValuePair> createDatas(Context context) {
        return getDatas(context);
    }

    protected abstract ArrayList<NameValuePair> getDatas(Context context);

    // utility methods for reading json objects
    protected static JSONObject getJSONObject(JSONObject jsonObject, String key) throws JSONException {
        // The get helpers throw JSONException when the key or index is missing or has the wrong
        // type; the opt helpers return a default instead.
        return jsonObject.getJSONObject(key);
    }

    protected static JSONObject optJSONObject(JSONObject jsonObject, String key) {
        return jsonObject.optJSONObject(key);
    }
    public static JSONObject getJSONObject(JSONArray jsonArray, int index) throws JSONException {
        return jsonArray.getJSONObject(index);
    }

    protected static JSONArray getJSONArray(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getJSONArray(key);
    }

    protected static JSONArray optJSONArray(JSONObject jsonObject, String key) {
        return jsonObject.optJSONArray(key);
    }

    protected static String getString(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getString(key);
    }

    public static String getString(JSONArray jsonArray, int index) throws JSONException {
        return jsonArray.getString(index);
    }

    protected static String optString(JSONObject jsonObject, String key) {
        // A missing key gives null rather than an empty string.
        return jsonObject.optString(key, null);
    }

    protected static String optString(JSONObject jsonObject, String key, String defaultValue) {
        return jsonObject.optString(key, defaultValue);
    }

    protected static int getInt(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getInt(key);
    }

    protected static int optInt(JSONObject jsonObject, String key) {
        // A missing or non-numeric value gives -1, which cannot be told apart from a stored -1.
        return jsonObject.optInt(key, -1);
    }

    protected static int optInt(JSONObject jsonObject, String key, int defaultValue) {
        return jsonObject.optInt(key, defaultValue);
    }

    protected static long getLong(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getLong(key);
    }

    protected static long optLong(JSONObject jsonObject, String key) {
        // Same -1 fallback as optInt.
        return jsonObject.optLong(key, -1l);
    }

    protected static long optLong(JSONObject jsonObject, String key, long defaultValue) {
        return jsonObject.optLong(key, defaultValue);
    }

    protected static boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
        return jsonObject.getBoolean(key);
    }

    protected static boolean optBoolean(JSONObject jsonObject, String key) {
        // A missing value reads as false.
        return jsonObject.optBoolean(key, false);
    }

    protected static boolean optBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        return jsonObject.optBoolean(key, defaultValue);
    }

}
