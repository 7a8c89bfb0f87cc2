/*
 * ApiResult with no payload that asks a page to refresh; QrCodeLoginPage handles it by refreshing
 * its host.
 */
package com.netease.mpay.oversea;

public class RefreshAction extends ApiResult {
    public RefreshAction() {
        super(null);
    }
}
