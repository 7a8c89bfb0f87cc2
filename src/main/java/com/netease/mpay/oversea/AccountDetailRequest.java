/*
 * GET request to the user detail endpoint that sends a user id and token plus an optional extra,
 * and parses the reply into AccountDetail. If setBindInfo was called before the params are built,
 * the bound account's user id and ticket replace the user's own pair.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AccountDetailRequest extends ApiRequest<AccountDetail> {
    private final String token;
    private final String userId;
    private final String extra;
    private AccountInfo3 bindInfo;

    public AccountDetailRequest(String token, String userId, String extra) {
        super(0, "/api/users/detail");
        this.token = token;
        this.userId = userId;
        this.extra = extra;
    }

    /** asks with the ticket of a bound account instead of the user's token */
    public void setBindInfo(AccountInfo3 bindInfo) {
        this.bindInfo = bindInfo;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<NameValue>();
        pairs.add(new NameValuePair2("user_id", bindInfo != null ? bindInfo.userId : userId));
        pairs.add(new NameValuePair2("token", bindInfo != null ? bindInfo.ticket : token));
        // A null or empty extra is left out of the query instead of being sent blank.
        if (!TextUtils.isEmpty(extra)) {
            pairs.add(new NameValuePair2("extra", extra));
        }
        return pairs;
    }

    @Override
    protected AccountDetail parseResponse(Context context, JSONObject json) {
        return AccountDetail.parse(json);
    }
}
