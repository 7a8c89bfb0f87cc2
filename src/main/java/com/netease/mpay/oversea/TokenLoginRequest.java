/*
 * Posts the token and the snapshot's encoded entries to the device restore upload endpoint; its
 * result type is Void.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 上传账号记录的云备份
 */
public class TokenLoginRequest extends ApiRequest<Void> {
    private final TokenData token;
    private final LoginDataSnapshot snapshot;

    public TokenLoginRequest(TokenData token, LoginDataSnapshot snapshot) {
        super(1, "/api/users/device_restore/upload");
        this.token = token;
        this.snapshot = snapshot;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        pairs.add(new NameValuePair2("token", token.token));
        // The entries travel as one form field that holds JSON array text, for example ["x","y"].
        pairs.add(new NameValuePair2("entries", new JSONArray(snapshot.encodedEntries).toString()));
        return pairs;
    }
}
