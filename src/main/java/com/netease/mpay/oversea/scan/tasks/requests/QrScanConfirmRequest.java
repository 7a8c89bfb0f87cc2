/*
 * Sends the user's confirmation for a scanned code, identified by uuid, to a URL given by the
 * caller, and returns the server's redirect URL. The suffix passed to the base class is null
 * because getURL returns the stored URL as it is. The request parameters are built from the
 * constructor values alone.
 */
package com.netease.mpay.oversea.scan.tasks.requests;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.modules.response.StringResponse;
import com.netease.mpay.oversea.scan.server.net.BasicNameValuePair;
import com.netease.mpay.oversea.scan.server.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QrScanConfirmRequest extends ScannerRequest<StringResponse> {

    private final String uuid;
    private final String url;
    private final String confirmData;
    private final boolean isRemember;
    private final String scene;

    public QrScanConfirmRequest(String uuid, String url, String confirmData, boolean isRemember, String scene) {
        super(1, null);
        this.uuid = uuid;
        this.url = url;
        this.confirmData = confirmData;
        this.isRemember = isRemember;
        this.scene = scene;
    }

    @Override
    protected ArrayList<NameValuePair> getDatas(Context context) {
        ArrayList<NameValuePair> datas = new ArrayList<NameValuePair>();
        datas.add(new BasicNameValuePair("uuid", this.uuid));
        datas.add(new BasicNameValuePair("confirm_data", this.confirmData));
        // The server receives the boolean as the digits "1" or "0", not as "true" or "false".
        datas.add(new BasicNameValuePair("is_remember", this.isRemember ? "1" : "0"));
        // Scene is omitted for null or empty values, the same rule QrScanRequest uses, so the two
        // calls stay consistent.
        if (!TextUtils.isEmpty(this.scene)) {
            datas.add(new BasicNameValuePair("scene", this.scene));
        }

        return datas;
    }

    @Override
    protected StringResponse parseContent(Context context, JSONObject json) throws JSONException {
        // redirect_url is read with the lenient helper, so a reply without it still produces a
        // response instead of a parse failure.
        String redirectUrl = optString(json, "redirect_url");
        StringResponse resp = new StringResponse(redirectUrl);
        return resp;
    }

    @Override
    public String getURL() {
        return this.url;
    }

}
