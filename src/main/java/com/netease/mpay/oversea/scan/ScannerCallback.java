/*
 * How a scan ends: a payment request, a login, or a cancel.
 */
package com.netease.mpay.oversea.scan;

public interface ScannerCallback {

    void onScannerNeedPay(String payInfo);
    void onScannerLoginSuccess(String uid);
    void onScannerCancel();
}
