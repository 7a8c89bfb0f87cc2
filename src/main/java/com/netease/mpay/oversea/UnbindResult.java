/*
 * Wraps the login types still bound after an unbind; getBindTypes returns that same list object.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

/**
 * 解绑结果: 解绑后账号仍绑定的登录方式
 */
public class UnbindResult extends BaseData {
    private final ArrayList<LoginType> bindTypes;

    public UnbindResult(ArrayList<LoginType> bindTypes) {
        this.bindTypes = bindTypes;
    }

    public ArrayList<LoginType> getBindTypes() {
        return bindTypes;
    }
}
