/*
 * Holds the inputs of one channel login, which LoginRequest turns into form fields. create fills
 * every field except channel, which stays null unless it is set directly. LoginRequest leaves out
 * null or empty string fields, and it sends persist as true only when the request's own flag is
 * also true.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

/**
 * 一次登录请求的参数
 */
public class LoginParams {
    public LoginType type;
    public String userId;
    public String primaryToken;
    public String secondaryToken;
    public String accountId;
    public boolean persist;
    public LoginScene scene;
    public ArrayList<NameValue> extra;
    public String channel;

    public static LoginParams create(LoginType type, String userId, String primaryToken, String secondaryToken,
                                     String accountId, boolean persist, LoginScene scene, ArrayList<NameValue> extras) {
        LoginParams params = new LoginParams();
        params.type = type;
        params.userId = userId;
        params.primaryToken = primaryToken;
        params.secondaryToken = secondaryToken;
        params.accountId = accountId;
        params.persist = persist;
        params.scene = scene;
        params.extra = extras;
        return params;
    }
}
