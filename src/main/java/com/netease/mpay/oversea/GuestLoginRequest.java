/*
 * Builds the guest login API call for one device. The device id given to the constructor is sent
 * together with the stored session's account, session id and SDK version and the shared SDK
 * context's udid. The JSON reply is turned into a LoginInfo by LoginResultParser.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends ApiRequest<LoginInfo> {
    protected String deviceId;

    public GuestLoginRequest(String deviceId) {
        super(1, "/api/users/login/v2/channel_guest");
        this.deviceId = deviceId;
    }

    @Override
    protected LoginInfo parseResponse(Context context, JSONObject json) throws JSONException {
        return LoginResultParser.parse(json);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        // The session is read from storage on every call, so the params reflect whatever session
        // is saved at request time rather than at construction.
        SessionInfo sessionInfo = SessionInfo.load(context);
        ArrayList<NameValue> params = new ArrayList<>();
        params.add(new NameValuePair2("device_id", this.deviceId));
        params.add(new NameValuePair2("account", sessionInfo.account));
        params.add(new NameValuePair2("session_id", sessionInfo.sessionId));
        // The channel type is fixed to pn for every guest request.
        params.add(new NameValuePair2("channel_type", "pn"));
        params.add(new NameValuePair2("udid", SdkContext.getInstance().getUdid()));
        params.add(new NameValuePair2("sdk_version", sessionInfo.sdkVersion));
        return params;
    }
}
