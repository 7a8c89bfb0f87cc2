/*
 * Sets the email and an operation code on the inherited EmailRequest step and returns itself, so
 * setup chains before the request is sent.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

/**
 * 通行证账号 (未绑定通行证邮箱) 的安全验证: 向输入的邮箱发送绑定用的验证码, withEmail 用于生成迁移码前, withEmailAlt 用于解绑前
 */
public class BindEmailRequest extends EmailRequest {
    /**
     * Operation codes handed to withStep: 11 by withEmail, 12 by withEmailAlt.
     */
    static final int OP_PASSPORT_MIGRATE = 11;
    static final int OP_PASSPORT_UNBIND = 12;

    public BindEmailRequest(Activity activity, String gameId, String userId, String token, AccountCallback<TokenData> callback) {
        super(activity, gameId, userId, token, callback);
    }

    public BindEmailRequest withEmail(String email) {
        withStep(email, OP_PASSPORT_MIGRATE);
        return this;
    }

    public BindEmailRequest withEmailAlt(String email) {
        withStep(email, OP_PASSPORT_UNBIND);
        return this;
    }
}
