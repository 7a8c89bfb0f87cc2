/*
 * Describes the request that sets a new email-login password. It sends the device id, the new
 * password, a ticket, an optional scene and a numeric operation type as name-value parameters.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import java.util.ArrayList;

public class UpdatePasswordRequest extends ApiRequest<TokenData> {

    private String deviceId;
    private String password;
    private String ticket;
    private int opType;
    private LoginScene scene;

    public UpdatePasswordRequest(String deviceId, String password, String ticket, int type, LoginScene scene) {
        super(1, "/api/users/login/v2/email/update_password");
        this.deviceId = deviceId;
        this.password = password;
        this.ticket = ticket;
        this.opType = type;
        this.scene = scene;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<>();
        pairs.add(new NameValuePair2("device_id", deviceId));
        pairs.add(new NameValuePair2("password", password));
        pairs.add(new NameValuePair2("ticket", ticket));

        // Without a scene, the scene parameter is left out entirely rather than sent empty.
        if (scene != null) {
            pairs.add(new NameValuePair2("scene", scene.value));
        }

        // The operation type is sent as a decimal string, for example 3 becomes "3".
        pairs.add(new NameValuePair2("op_type", String.valueOf(opType)));
        return pairs;
    }

    /**
     * The three op-type helpers return fixed codes 1, 2 and 3 for use as the type argument of the
     * constructor.
     */
    public static int getOpTypeFirst() {
        return 1;
    }

    public static int getOpTypeThird() {
        return 3;
    }

    public static int getOpTypeSecond() {
        return 2;
    }
}
