package com.netease.mpay.oversea;

/**
 * 关联账号恢复的结果: 服务器按 Google 账号找回的游戏账号
 */
public class LinkedAccountInfo extends BaseData {
    public final String accountId;
    public final String account;

    public LinkedAccountInfo(String accountId, String account) {
        this.accountId = accountId;
        this.account = account;
    }
}
