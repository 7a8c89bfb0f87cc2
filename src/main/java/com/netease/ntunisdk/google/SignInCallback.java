/*
 * Two-branch result of signIn: the signed-in account, or a failure.
 */
package com.netease.ntunisdk.google;

interface SignInCallback<T> {
    void onSuccess(T acc);
    void onFailed();
}
