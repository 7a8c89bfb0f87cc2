/*
 * Posts a device description to the /client_info path. buildClientInfo gathers OS, screen, locale,
 * font, user-agent and density values into one JSON object. getBody adds the common parameters and
 * puts that object, encrypted by CipherUtils, under client_info. ConfigRequest reuses the same
 * static builder to send these fields as query parameters.
 */
package com.netease.mcount.request;

import android.content.Context;

import com.netease.mcount.util.CipherUtils;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.SystemInfoUtil;
import com.netease.mcount.upload2.UploadException;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfoRequest extends BaseRequest {

    /**
     * A failing put is logged and the object built so far is returned, so callers may get a
     * partial description but never null.
     */
    public static JSONObject buildClientInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", SystemInfoUtil.getOsName());
            jsonObject.put("os_version", SystemInfoUtil.getOsVersion());
            jsonObject.put("resolution", SystemInfoUtil.getResolution(context));
            jsonObject.put("brand", SystemInfoUtil.getBrand());
            jsonObject.put("device_model", SystemInfoUtil.getModel());
            jsonObject.put("root", SystemInfoUtil.isRooted());
            jsonObject.put("os_language", SystemInfoUtil.getLocale());
            jsonObject.put("app_language", SystemInfoUtil.getDefaultLocale());
            jsonObject.put("font", SystemInfoUtil.getBlankValue(context));
            jsonObject.put("font_size", SystemInfoUtil.getFontScale());

            jsonObject.put("ua", SystemInfoUtil.getUserAgent(context));
            jsonObject.put("dpi", SystemInfoUtil.getDensity(context));

        } catch (JSONException e) {
            CommonUtil.logException(e);
        }
        return jsonObject;
    }

    @Override
    protected String getPath() {
        return "/client_info";
    }

    @Override
    protected int getMethod() {
        // Any non-zero value makes execute post getBody() as JSON instead of sending a GET.
        return 1;
    }

    @Override
    protected JSONObject getBody() {
        JSONObject body = new JSONObject();
        try {
            addCommonParams(body);

            JSONObject clientInfo = buildClientInfo(context);
            CommonUtil.logForApp(appKey, appSecret, "postClientInfo : clientInfo = " + clientInfo);
            // Only the encrypted string goes to the server; the readable form appears only in the
            // app log just above.
            body.put("client_info", CipherUtils.encrypt(clientInfo.toString()));
        } catch (JSONException e) {
            CommonUtil.logException(e);
        }
        return body;
    }

    public ClientInfoRequest(Context context, String appKey, String appSecret) {
        super(context, appKey, appSecret);
    }

    /**
     * Returns the server reply once its code is 0; every failure arrives as UploadException.
     */
    public JSONObject post() throws UploadException {
        return execute();
    }
}
