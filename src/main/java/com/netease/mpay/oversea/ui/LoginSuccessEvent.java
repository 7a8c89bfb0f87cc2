/*
 * Gives FlowCallback's login-success event a class in this package, passing scene, user id and
 * login info unchanged.
 */
package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.LoginInfo;
import com.netease.mpay.oversea.LoginScene;

public class LoginSuccessEvent extends FlowCallback.LoginSuccessEvent {
    public LoginSuccessEvent(LoginScene scene, String userId, LoginInfo loginInfo) {
        super(scene, userId, loginInfo);
    }
}
