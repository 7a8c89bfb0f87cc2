/*
 * Maps each login type to its token, and getToken returns null for a type with no entry.
 */
package com.netease.mpay.oversea;

import java.util.HashMap;

/**
 * 一个产品下各登录方式的 token
 */
public class AccountInfo {
    private final HashMap<LoginType, String> tokens = new HashMap<LoginType, String>();

    public String getToken(LoginType type) {
        return tokens.get(type);
    }
}
