package com.netease.mpay.oversea;

/** The outcome of a sign-in as pages receive it: the login on success, the error otherwise. */
public class LoginResult extends ApiResult<LoginInfo> {
    public LoginInfo loginInfo;
    public String displayName;
    private ErrorInfo error;

    public LoginResult(LoginInfo loginInfo, String displayName) {
        super(loginInfo);
        this.loginInfo = loginInfo;
        this.displayName = displayName;
    }

    public LoginResult(ErrorInfo error) {
        super(error.code, error.message);
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }
}
