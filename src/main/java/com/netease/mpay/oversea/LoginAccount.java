package com.netease.mpay.oversea;

import android.content.Context;

public class LoginAccount extends BaseStore {
    protected final Context context;

    protected LoginAccount(Context context, String key) {
        super(key);
        this.context = context.getApplicationContext();
    }

    public static LoginAccount getInstance(Context context, String key) {
        return new LoginAccount(context, key);
    }
}
