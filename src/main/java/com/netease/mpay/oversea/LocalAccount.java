package com.netease.mpay.oversea;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 用户中心显示的当前账号: 本地保存的账号 (AccountInfo2) 与本机的快速登录记录
 */
public class LocalAccount {
    public final String userId;
    public final String userName;
    public final String nickname;
    public final LoginType loginType;
    public final LoginType lastLoginType;
    public final ArrayList<LoginType> loginTypes;
    // the game lets the player change accounts, so a channel the config no longer offers is shown as revoked
    public final boolean allowSwitch;
    public boolean quickLoginEnabled;
    private final String token;

    LocalAccount(AccountInfo2 info, boolean quickLoginEnabled, boolean allowSwitch) {
        this.userId = info.userId;
        this.userName = info.loginName;
        this.nickname = info.nickname;
        this.loginType = info.type;
        this.lastLoginType = info.type;
        this.loginTypes = info.loginTypes;
        this.token = info.token;
        this.quickLoginEnabled = quickLoginEnabled;
        this.allowSwitch = allowSwitch;
    }

    /** no account id: nothing to show */
    public boolean isInvalid() {
        return TextUtils.isEmpty(userId);
    }

    /** signed in on the server: the last login left a token */
    public boolean isLinked() {
        return !isInvalid() && !TextUtils.isEmpty(token);
    }
}
