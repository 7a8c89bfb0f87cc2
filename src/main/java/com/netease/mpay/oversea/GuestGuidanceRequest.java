/*
 * Asks the server whether the account on a device needs upgrading. getRequestParams sends
 * device_id and account, and parseResponse turns the response's needed flag into a
 * GuestGuidanceResult.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONObject;

public class GuestGuidanceRequest extends ApiRequest<GuestGuidanceResult> {
    String deviceId;
    String account;

    public GuestGuidanceRequest(String deviceId, String account) {
        super(0, "/api/users/migrate/client/guest_guidance");
        this.deviceId = deviceId;
        this.account = account;
    }

    @Override
    protected GuestGuidanceResult parseResponse(Context context, JSONObject json) {
        // Only the needed key is read; every other field of the response is ignored.
        boolean needUpgrade = getBoolean(json, "needed");
        return new GuestGuidanceResult(needUpgrade);
    }

    @Override
    protected ArrayList<NameValue> getRequestParams(Context context) {
        // Both values are added even when null or empty, because neither is checked here.
        ArrayList<NameValue> params = new ArrayList<>();
        NameValue nameValuePair = new NameValuePair2("device_id", this.deviceId);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair2("account", this.account);
        params.add(nameValuePair);
        return params;
    }
}
