package com.netease.mpay.oversea;

/** The state of a QR code as the server reports it; a confirmed code carries the login token and the account's region. */
public class PollResult {
    public int status;
    public String token;
    public String region;
}
