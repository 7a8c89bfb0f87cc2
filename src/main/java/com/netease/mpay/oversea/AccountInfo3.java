/*
 * Plain holder for one account's login data. It is built from an account string and its LoginType,
 * and the caller fills every other field afterwards.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;

public class AccountInfo3 {
    public LoginType accountType;
    public ArrayList<String> tags;
    public String account;
    public String token;
    public String email;
    public String userId;
    /**
     * Defaults to true, so an account uses automatic login unless a caller clears it.
     */
    public boolean autoLogin = true;
    public String ticket;
    public String sessionInfo;

    public AccountInfo3(String account, LoginType type) {
        this.account = account;
        this.accountType = type;
        // Starts as an empty list, not null, so callers can add tags right away.
        this.tags = new ArrayList<>();
    }
}
