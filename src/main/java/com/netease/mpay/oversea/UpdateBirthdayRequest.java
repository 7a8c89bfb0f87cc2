/*
 * Request that updates a user's birthday. buildParams sends the device id, user id, token and
 * birthday, plus the ISO code and scene when present. parseResponse turns the reply into a
 * BirthdayResult.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBirthdayRequest extends ApiRequest<BirthdayResult> {
    private String userId;
    private String token;
    private String birthday;
    private String isoCode;
    private String deviceId;
    private LoginScene scene;

    public UpdateBirthdayRequest(LoginScene scene, String userId, String token, String birthday, String isoCode, String deviceId) {
        super(1, "/api/kid_protect/update_birthday");
        this.userId = userId;
        this.token = token;
        this.birthday = birthday;
        this.isoCode = isoCode;
        this.deviceId = deviceId;
        this.scene = scene;
    }

    @Override
    protected BirthdayResult parseResponse(Context context, JSONObject json) throws JSONException {
        BirthdayResult result;
        // Without a user object, the result reuses this request's user id and ISO code with minor
        // status 300.
        JSONObject userObject = json.optJSONObject("user");
        if (userObject != null) {
            String userId = userObject.optString("id");
            // Missing fields fall back the same way, except the id, which optString turns into an
            // empty string. For example, a user object with id 42 and nothing else gives minor
            // status 300 and this request's ISO code.
            int minorStatus = userObject.optInt("minor_status", 300);
            String responseIsoCode = userObject.optString("iso_code", this.isoCode);
            result = new BirthdayResult(userId, minorStatus, responseIsoCode);
        } else {
            result = new BirthdayResult(userId, 300, this.isoCode);
        }
        return result;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> postValues = new ArrayList<>();
        postValues.add(new NameValuePair2("device_id", deviceId));
        postValues.add(new NameValuePair2("user_id", userId));
        postValues.add(new NameValuePair2("token", token));
        // An empty or null ISO code is left out rather than sent blank.
        if (!TextUtils.isEmpty(isoCode)) {
            postValues.add(new NameValuePair2("iso_code", isoCode));
        }
        postValues.add(new NameValuePair2("birthday", birthday));
        // The scene's code is sent only when a scene was given.
        if (scene != null) {
            postValues.add(new NameValuePair2("scene", scene.code));
        }
        return postValues;
    }
}
