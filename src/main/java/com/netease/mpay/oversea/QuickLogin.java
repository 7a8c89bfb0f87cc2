package com.netease.mpay.oversea;

/** The quick login of the last account signed in here (the local login records, LoginAccount). */
public interface QuickLogin {
    /** the last account's record holds no token any more */
    boolean isExpired();

    /** an account signed in here before */
    boolean isValid();
}
