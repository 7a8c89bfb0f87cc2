/*
 * An immutable user record handed to the game, in which every field is set once by the
 * constructor, including the account, login type, minor status, bound login type ids and security
 * email.
 */
package com.netease.mpay.oversea;

/**
 * 交给游戏的用户信息
 */
public class User {
    public final int id;
    public final String token;
    public final String account;
    public final int loginType;
    public final String displayName;
    public final int minorStatus;
    public final String isoCode;
    public final boolean needBindEmail;
    public final int[] boundTypes;
    public final String securityEmail;

    public User(int id, String token, String account, int loginType, String displayName, int minorStatus,
                String isoCode, boolean needBindEmail, int[] boundTypes, String securityEmail) {
        this.id = id;
        this.token = token;
        this.account = account;
        this.loginType = loginType;
        this.displayName = displayName;
        this.minorStatus = minorStatus;
        this.isoCode = isoCode;
        this.needBindEmail = needBindEmail;
        this.boundTypes = boundTypes;
        this.securityEmail = securityEmail;
    }
}
