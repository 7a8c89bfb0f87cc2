/*
 * Receives login outcomes: success with id, token and features, cancel, close or failure.
 */
package com.netease.mpay.oversea;

import java.util.Set;

/**
 * 登录回调。
 */
public interface LoginCallback {

    public void onSuccess(String id, String token, Set<String> features);

    public void onCancel();

    public void onClose();

    public void onFailed(int code, String msg);
}
