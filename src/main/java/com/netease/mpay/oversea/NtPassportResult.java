package com.netease.mpay.oversea;

/** A passport sign-in a page hands to its handler: the account, its password or token, and the login type. */
public class NtPassportResult extends ApiResult<String> {
    public final String account;
    public final String token;
    public final LoginType loginType;

    public NtPassportResult(String account, String token, LoginType loginType) {
        super(account);
        this.account = account;
        this.token = token;
        this.loginType = loginType;
    }
}
