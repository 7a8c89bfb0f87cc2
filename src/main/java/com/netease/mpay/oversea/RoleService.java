package com.netease.mpay.oversea;

import android.content.Context;

public class RoleService extends BaseStore {
    public RoleService(Context context, String key) {
        super(key);
    }
}
