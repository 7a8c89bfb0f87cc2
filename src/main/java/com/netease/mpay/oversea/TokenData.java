/*
 * Holds the token string of a login.
 */
package com.netease.mpay.oversea;

/**
 * 登录Token信息
 */
public class TokenData extends BaseData {
    public String token;

    public TokenData(String token) {
        this.token = token;
    }
}
