/*
 * Fetches the server configuration with a GET to /config. It sends the app key, device id,
 * optional sub and unique ids, both channels and every client-info field as query parameters.
 * fetchConfig turns the reply's config object into a CacheConfig and attaches the drpf_config
 * section as parsed by UploadConfig. A reply without a config object fails like a network error,
 * as UploadException.
 */
package com.netease.mcount.request;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.net.BasicNameValue;
import com.netease.mcount.net.NameValue;
import com.netease.mcount.runtime.CacheConfig;
import com.netease.mcount.upload.UploadConfig;
import com.netease.mcount.upload2.UploadException;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {

    public ConfigRequest(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    /**
     * Flattens the client-info JSON into name/value pairs, turning each value into a string with
     * optString and skipping empty keys.
     */
    private void addClientInfoParams(ArrayList<NameValue> params) {
        JSONObject clientInfo = ClientInfoRequest.buildClientInfo(context);
        Iterator<String> keys = clientInfo.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            if (TextUtils.isEmpty(next)) continue;
            params.add(new BasicNameValue(next, clientInfo.optString(next)));
        }
    }

    @Override
    protected String getPath() {
        return "/config";
    }

    @Override
    protected int getMethod() {
        // 0 selects the GET branch of execute, so getParams is sent and getBody is never built.
        return 0;
    }

    @Override
    protected ArrayList<NameValue> getParams() {
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new BasicNameValue("api_ver", String.valueOf(2)));
        params.add(new BasicNameValue("app_key", appKey));
        if (!TextUtils.isEmpty(config.uploadHost)) {
            params.add(new BasicNameValue("sub_app_key", config.uploadHost));
        }
        params.add(new BasicNameValue("sdk_version", "a1.7.1"));
        params.add(new BasicNameValue("device_id", deviceId));
        if (!TextUtils.isEmpty(config.uploadUrl)) {
            params.add(new BasicNameValue("app_unique_id", config.uploadUrl));
        }
        // Both channels fall back to the ClientLogAgent properties APP_CHANNEL and LOGIN_CHANNEL
        // when the config value is empty, so these two pairs are always added, unlike sub_app_key
        // and app_unique_id.
        params.add(new BasicNameValue("app_channel", !TextUtils.isEmpty(config.uploadPath) ? config.uploadPath : ClientLogAgent.getInst().getPropStr("APP_CHANNEL")));
        params.add(new BasicNameValue("login_channel", !TextUtils.isEmpty(config.uploadToken) ? config.uploadToken : ClientLogAgent.getInst().getPropStr("LOGIN_CHANNEL")));
        params.add(new BasicNameValue("gdpr", String.valueOf(0)));

        addClientInfoParams(params);
        return params;
    }

    public CacheConfig fetchConfig() throws UploadException {
        try {
            JSONObject resp = execute();
            CacheConfig cacheConfig = CacheConfig.fromJsonSeconds(resp.getJSONObject("config"));
            // drpf_config is optional: optJSONObject passes null when it is absent, whereas
            // getJSONObject above throws when config is missing.
            cacheConfig.drpfConfig = UploadConfig.fromServerJson(resp.optJSONObject("drpf_config"));
            return cacheConfig;
        } catch (Exception e) {
            // Transport failures from execute and JSON or conversion errors all leave here as a
            // single UploadException carrying only the message.
            throw new UploadException(e.getMessage());
        }
    }
}
