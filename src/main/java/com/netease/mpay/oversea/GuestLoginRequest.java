package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginRequest extends ApiRequest<LoginInfo> {
    protected String deviceId;

    public GuestLoginRequest(String str) {
        super(1, "/api/users/login/v2/channel_guest");
        this.deviceId = str;
    }

    @Override
    protected LoginInfo parseResponse(Context context, JSONObject jSONObject) throws JSONException {
        return LoginResultParser.parse(jSONObject);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        SessionInfo sessionInfo = SessionInfo.load(context);
        ArrayList<NameValue> arrayList = new ArrayList<>();
        arrayList.add(new NameValuePair2("device_id", this.deviceId));
        arrayList.add(new NameValuePair2("account", sessionInfo.account));
        arrayList.add(new NameValuePair2("session_id", sessionInfo.sessionId));
        arrayList.add(new NameValuePair2("channel_type", "pn"));
        arrayList.add(new NameValuePair2("udid", SdkContext.getInstance().getUdid()));
        arrayList.add(new NameValuePair2("sdk_version", sessionInfo.sdkVersion));
        return arrayList;
    }
}
