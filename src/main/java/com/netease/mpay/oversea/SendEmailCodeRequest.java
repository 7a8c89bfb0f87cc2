/*
 * Builds the form parameters for the email send_code request. device_id, email and op_type are
 * always sent, scene only when a LoginScene is given, and user_id with token only when a user id
 * is present. The static getters return the op_type values 1, 2 and 3 under their names.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class SendEmailCodeRequest extends ApiRequest<TokenData> {
    private String email;
    private String deviceId;
    private int opType;
    private LoginScene sceneInfo;
    private String token;
    private String userId;
    public SendEmailCodeRequest(String deviceId, String email, int opType, String userId, String token, LoginScene sceneInfo) {
        super(1, "/api/users/login/v2/email/send_code");
        this.email = email;
        this.deviceId = deviceId;
        this.opType = opType;
        this.userId = userId;
        this.token = token;
        this.sceneInfo = sceneInfo;
    }

    @Override
    protected ArrayList<NameValue> getRequestParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        NameValue nameValuePair = new NameValuePair2("device_id", this.deviceId);
        params.add(nameValuePair);

        nameValuePair = new NameValuePair2("email", this.email);
        params.add(nameValuePair);

        // opType is sent as decimal text, so getOpTypeBind() yields op_type=2. The value is not
        // checked against the three getters.
        nameValuePair = new NameValuePair2("op_type", String.valueOf(this.opType));
        params.add(nameValuePair);

        if (this.sceneInfo != null) {
            // A null sceneInfo leaves scene out entirely rather than sending an empty value.
            nameValuePair = new NameValuePair2("scene", this.sceneInfo.value);
            params.add(nameValuePair);
        }

        // user_id and token are only sent when a user id is known
        if (!TextUtils.isEmpty(this.userId)) {
            nameValuePair = new NameValuePair2("user_id", this.userId);
            params.add(nameValuePair);

            // token itself is not checked, so it is sent even when null or empty as long as userId
            // is set.
            nameValuePair = new NameValuePair2("token", this.token);
            params.add(nameValuePair);
        }
        return params;
    }

    public static int getOpTypeLogin() {
        return 1;
    }

    public static int getOpTypeBind() { return 2; }

    public static int getOpTypeResetPassword() { return 3; }
}
