package com.netease.mpay.oversea;

import android.content.Context;

public class LoginService extends BaseStore {
    protected final Context context;

    protected LoginService(Context context, String key) {
        super(key);
        this.context = context.getApplicationContext();
    }

    public static LoginService getInstance(Context context, String key) {
        return new LoginService(context, key);
    }
}
