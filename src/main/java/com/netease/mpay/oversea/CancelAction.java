package com.netease.mpay.oversea;

/** A page's action: the user left the login. */
public class CancelAction extends ApiResult {
    public CancelAction() {
        super(null);
    }
}
