/*
 * Looks up a scanned code at a URL given by the caller and maps the reply into a QrScanResponse.
 * The only parameter sent is an optional scene. Fields read from "qrcode", the top-level
 * "confirm_url" and "app_data" are all required. Only the token-persist value depends on the
 * scene.
 */
package com.netease.mpay.oversea.scan.tasks.requests;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.net.BasicNameValuePair;
import com.netease.mpay.oversea.scan.server.net.NameValuePair;
import com.netease.mpay.oversea.scan.tasks.reponses.QrScanResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QrScanRequest extends ScannerRequest<QrScanResponse> {

    private final String url;
    private final String scene;

    public QrScanRequest(String url, String scene) {
        super(0, null);
        this.url = url;
        this.scene = scene;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        if (!TextUtils.isEmpty(this.scene)) {
            datas.add(new BasicNameValuePair("scene", this.scene));
        }
        return datas;
    }

    @Override
    protected QrScanResponse parseContent(Context context, JSONObject json) throws JSONException {
        // Each getString or getInt below throws JSONException when its key is missing, so a reply
        // without uuid, status, data, confirm_url or app name fails as a whole.
        JSONObject qrcode = (JSONObject) getJSONObject(json, "qrcode");
        QrScanResponse response = new QrScanResponse();
        response.uuid = qrcode.getString("uuid");
        response.status = qrcode.getInt("status");
        response.data = qrcode.getString("data");
        response.confirmUrl = json.getString("confirm_url");

        JSONObject app_data = (JSONObject) getJSONObject(json, "app_data");
        response.gameName = app_data.getString("name");

        // 游戏授权直接禁用状态保持时间选项
        if ("game_auth".equals(this.scene)) {
            response.webTokenPersist = QrScanResponse.WebTokenPersistMode.NOT_SHOW;
        }
        else {
            // optInt returns 0 when the key is absent or not numeric, and 0 equals NOT_SHOW, so an
            // app that sends no value hides the option.
            response.webTokenPersist = app_data.optInt("web_token_persist");
        }

        return response;
    }

    @Override
    public String getURL() {
        return this.url;
    }
}
