/*
 * Sends a QueryRequest that carries one value, a numeric mode chosen by a with* builder, the
 * step's session token, the app id and the channel id, and returns TokenData. Each builder
 * overwrites both value and mode, so only the last call counts. Without any builder, mode stays 0
 * and value stays null.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

public class ModeQueryTask extends ApiRequest3<TokenData> {
    private int mode;
    private String value;
    private String appId;
    private String channelId;

    public ModeQueryTask(Activity activity, String hostName, String gameId, String channelId, AccountCallback<TokenData> callback) {
        super(activity, hostName, gameId, callback);
        this.appId = gameId;
        this.channelId = channelId;
    }

    public ModeQueryTask withType1(String account) {
        this.value = account;
        mode = 1;
        return this;
    }

    public ModeQueryTask withType8(String number) {
        this.value = number;
        mode = 8;
        return this;
    }

    public ModeQueryTask withType10(String number) {
        this.value = number;
        mode = 10;
        return this;
    }

    public ModeQueryTask withType3(String display_name) {
        this.value = display_name;
        mode = 3;
        return this;
    }

    public ModeQueryTask withType4(String asset) {
        this.value = asset;
        mode = 4;
        return this;
    }

    public ModeQueryTask withType5(String br) {
        this.value = br;
        mode = 5;
        return this;
    }

    public ModeQueryTask withType9(String gcId) {
        this.value = gcId;
        mode = 9;
        return this;
    }

    public ModeQueryTask withType11(String rcId) {
        this.value = rcId;
        mode = 11;
        return this;
    }

    public ModeQueryTask withType2(String amazon) {
        this.value = amazon;
        mode = 2;
        return this;
    }

    @Override
    protected TokenData doRequest(ApiRequest3.ApiStep step) throws ApiException {

        // The session token is read from the step when the request runs, not when the task is
        // built.
        QueryRequest request = new QueryRequest(mode, value, step.getSession().token, appId, channelId);
        return new RequestExecutor<TokenData>(activity, hostName, step).execute(request);
    }
}
