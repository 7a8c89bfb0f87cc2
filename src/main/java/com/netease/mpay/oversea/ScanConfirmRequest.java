package com.netease.mpay.oversea;

import android.app.Activity;

/** The QR code login (QrLoginTask) under the name ScanLoginFragment gives it: logs in with the scanned code's token. */
public class ScanConfirmRequest extends QrLoginTask {
    public ScanConfirmRequest(Activity activity, LoginParams params, String token, ApiCallback2 callback) {
        super(activity, params, token, callback);
    }
}
