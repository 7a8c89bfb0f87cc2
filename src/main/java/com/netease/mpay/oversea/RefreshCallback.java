/*
 * Receives the outcome of a user refresh: the new user, a failure, or a logout.
 */
package com.netease.mpay.oversea;

public interface RefreshCallback {
    void onSuccess(User user);

    void onFailure();

    void onLogout();
}
