/*
 * Each step method only records the email and op_type on this request and returns it, so calls
 * chain as sendEmail(addr).execute(). doRequest then sends both in one SendEmailCodeRequest
 * together with the device id, user id, token and the callback's scene. Reusing one object for a
 * second step overwrites the first step's values.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

/**
 * 安全邮箱的一步 (设置、修改、解绑、找回账号、迁移/解绑前的验证): 向输入的邮箱发送验证码 (SendEmailCodeRequest),
 * op_type 说明是哪一步; 验证码在下一页输入. sendEmail 等方法选定邮箱与这一步, 之后 execute()
 */
public class EmailRequest extends ApiRequest3<TokenData> {
    // op_type of send_code: 1 login, 2 bind, 3 reset password (SendEmailCodeRequest), then the security email steps
    static final int OP_MODIFY_VERIFY = 4;
    static final int OP_MODIFY_NEW = 5;
    static final int OP_UNBIND = 6;
    static final int OP_MIGRATE_VERIFY = 7;
    static final int OP_UNBIND_VERIFY = 8;
    static final int OP_MIGRATE_SET = 9;
    static final int OP_UNBIND_SET = 10;

    private final String userId;
    private final String token;
    private final LoginScene scene;
    private String email;
    private int opType;

    public EmailRequest(Activity activity, String gameId, String userId, String token, AccountCallback<TokenData> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
        // The scene is taken from the callback; with a null callback it stays null and is sent as
        // null.
        this.scene = callback != null ? callback.scene : null;
    }

    /**
     * Shared by every step method; if none is called before execute, email is null and opType is
     * 0.
     */
    protected EmailRequest withStep(String email, int opType) {
        this.email = email;
        this.opType = opType;
        return this;
    }

    /** 设置安全邮箱 */
    public EmailRequest sendEmail(String email) {
        return withStep(email, SendEmailCodeRequest.getOpTypeBind());
    }

    /** 修改安全邮箱: 先验证当前的安全邮箱 */
    public EmailRequest sendEmailSecondary(String email) {
        return withStep(email, OP_MODIFY_VERIFY);
    }

    /** 修改安全邮箱: 新的邮箱 */
    public EmailRequest sendEmailMigrate(String email) {
        return withStep(email, OP_MODIFY_NEW);
    }

    /** 用安全邮箱找回账号 (之后凭 ticket 设置密码) */
    public EmailRequest verifyTicket(String email) {
        // Uses the reset-password op_type of SendEmailCodeRequest rather than a constant of this
        // class.
        return withStep(email, SendEmailCodeRequest.getOpTypeResetPassword());
    }

    /** 解绑安全邮箱 */
    public EmailRequest verifyCode(String email) {
        return withStep(email, OP_UNBIND);
    }

    /** 生成迁移码前的安全验证 */
    public EmailRequest verifyMigrate(String email) {
        return withStep(email, OP_MIGRATE_VERIFY);
    }

    /** 解绑前的安全验证 */
    public EmailRequest verifyMigrateSecondary(String email) {
        return withStep(email, OP_UNBIND_VERIFY);
    }

    /** 设置安全验证 (迁移) */
    public EmailRequest verifyEmail(String email) {
        return withStep(email, OP_MIGRATE_SET);
    }

    /** 设置安全验证 (解绑) */
    public EmailRequest verifyPassport(String email) {
        return withStep(email, OP_UNBIND_SET);
    }

    @Override
    protected TokenData doRequest(ApiStep step) throws RequestException {
        // Runs on the ApiStep given by the base class; the device id is read from SdkContext when
        // the request is sent, not at construction.
        return new RequestExecutor<TokenData>(activity, gameId, step).execute(new SendEmailCodeRequest(
                SdkContext.getInstance().getDeviceId(), email, opType, userId, token, scene));
    }
}
