/*
 * A login callback with a register success hook that does nothing unless a subclass overrides it.
 */
package com.netease.mpay.oversea;

public abstract class RegisterCallback extends LoginCallback2 {
    public void onSuccess(String username, String token, BirthdayResult birthdayResult) {
    }
}
