/*
 * Sends one JSON API call and returns the parsed reply. Each subclass supplies a path and a method
 * code, plus either query parameters or a JSON body. execute() builds the URL from the shared
 * ConfigHolder, sends the request with 30-second connect and read timeouts, and checks the reply.
 * The device id is read once in the constructor and reused by every call. A reply succeeds only
 * when its HTTP status passes CommonUtil.isOkCode and its JSON field code equals 0; transport
 * errors, bad status, non-zero codes and parse errors all reach the caller as UploadException.
 */
package com.netease.mcount.request;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.DeviceUtil;
import com.netease.mcount.net.HttpRequests;
import com.netease.mcount.net.NameValue;
import com.netease.mcount.net.RequestBuilder;
import com.netease.mcount.runtime.ConfigHolder;
import com.netease.mcount.upload2.UploadException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    protected final Context context;
    protected final String appKey;
    protected final String appSecret;
    protected final String deviceId;
    /**
     * Holder shared per appKey and appSecret pair; its fields supply the base URL and the optional
     * ids that requests carry.
     */
    protected final ConfigHolder config;


    public BaseRequest(Context context, String appKey, String appSecret) {
        this.context = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.deviceId = DeviceUtil.getUdid(context);
        this.config = ConfigHolder.getInstance(appKey, appSecret);
    }

    protected abstract String getPath();
    protected abstract int getMethod();

    /**
     * Read only when getMethod() is not 0; the default of null means a posting subclass must
     * override it to send anything.
     */
    protected JSONObject getBody() {
        return null;
    }

    /**
     * Read only when getMethod() is 0, where the pairs go into the GET request through
     * RequestBuilder.
     */
    protected ArrayList<NameValue> getParams() {
        return null;
    }

    protected HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        return headers;
    }

    /**
     * Fills the fields that every posted body carries; the three config values are added only when
     * they are non-null.
     */
    protected void addCommonParams(JSONObject body) throws JSONException {
        body.put("api_ver", 2);
        body.put("app_key", appKey);
        body.put("device_id", deviceId);

        ConfigHolder config = ConfigHolder.getInstance(appKey, appSecret);
        if (config.uploadUrl != null) body.put("app_unique_id", config.uploadUrl);
        if (config.uploadPath != null) body.put("app_channel", config.uploadPath);
        if (config.uploadToken != null) body.put("login_channel", config.uploadToken);
        body.put("sdk_version", "a1.7.1");
    }

    protected JSONObject execute() throws UploadException {
        // The URL is config.getFileName() followed by the subclass path, for example a base plus
        // "/client_info".
        String url = config.getFileName();
        url += getPath();
        try {
            HttpRequests.Response2 response;
            // 0 表示 GET 请求，否则以 JSON 请求体提交
            if (getMethod() == 0) {
                CommonUtil.logForApp(appKey, appSecret, "fetch: " + url);
                response = HttpRequests.send(new RequestBuilder(getMethod(), url, null, getParams()).setConnectTimeout(30000).setReadTimeout(30000));
            } else {
                JSONObject json = getBody();
                CommonUtil.logForApp(appKey, appSecret, "fetch: " + url + "\n" + json);
                response = HttpRequests.send(url, getHeaders(), json, 30000, 30000);
            }

            CommonUtil.logForApp(appKey, appSecret, "fetch resp: " + new String(response.content));
            // A bad HTTP status fails before the body is parsed as JSON, and the exception carries
            // no message.
            if (!CommonUtil.isOkCode(response.code)) throw new UploadException();

            JSONObject resp_json = new JSONObject(new String(response.content));
            int code = resp_json.getInt("code");
            // A non-zero code is an application error; its description becomes the message, or an
            // empty string if the reply has none, since optString falls back to "".
            if (code != 0) throw new UploadException(resp_json.optString("description"));

            return resp_json;
        } catch (HttpRequests.RequestException e) {
            throw new UploadException(e.getDescription());
        } catch (Exception e) {
            throw new UploadException(e.getMessage());
        }
    }
}
