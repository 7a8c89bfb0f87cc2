/*
 * Fetches the scanner configuration for one app id from Consts.API_PREFIX plus "/qrcode/config".
 * From the reply it keeps only the domain pattern, which it returns in a QrConfigResponse.
 */
package com.netease.mpay.oversea.scan.tasks.requests;

import android.content.Context;

import com.netease.mpay.oversea.scan.Consts;
import com.netease.mpay.oversea.scan.server.net.BasicNameValuePair;
import com.netease.mpay.oversea.scan.server.net.NameValuePair;
import com.netease.mpay.oversea.scan.tasks.reponses.QrConfigResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QrConfigRequest extends ScannerRequest<QrConfigResponse> {
    private String appid;

    public QrConfigRequest(String appid) {
        super(0, "/qrcode/config");
        this.appid = appid;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        // The app id is sent even when empty or null. The shared query data may add a second
        // app_id taken from Consts.APP_ID.
        datas.add(new BasicNameValuePair("app_id", this.appid));
        return datas;
    }

    @Override
    protected QrConfigResponse parseContent(Context context, JSONObject json) throws JSONException {
        JSONObject config = (JSONObject) getJSONObject(json, "config");
        QrConfigResponse resp = new QrConfigResponse();
        // getString throws JSONException when the key is missing, so a config without the pattern
        // fails to parse instead of returning null.
        resp.regex = config.getString("scan_domain_regex");

        return resp;
    }

    @Override
    public String getURL() {
        return Consts.API_PREFIX + this.apiSuffix;
    }
}
