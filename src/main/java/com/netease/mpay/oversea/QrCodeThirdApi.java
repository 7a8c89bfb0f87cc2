/*
 * QR code login channel: login registers this object as the login data's host and then calls
 * refresh, which shows the scan page with a new page item built on the same login data.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.ThirdApi;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * 扫码登录：在登录界面里显示二维码页面（ScanLoginFragment），页面凭服务器的消息完成登录（QrCodeLoginPage.onAction）。
 */
public class QrCodeThirdApi extends ThirdApi implements TransmissionData.LoginData.Host {
    private final SdkConfig sdkConfig;
    private final String userId;
    private final TransmissionData.LoginData loginData;

    public QrCodeThirdApi(SdkConfig sdkConfig, String userId, TransmissionData.LoginData loginData) {
        this.sdkConfig = sdkConfig;
        this.userId = userId;
        this.loginData = loginData;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.QR_CODE;
    }

    @Override
    public void login(Activity activity, boolean switchAccount) {
        OverseaLog.debug("qrcode login, user:" + userId);
        // The host is set before refresh, so it is already in place when the page appears.
        loginData.setHost(this);
        refresh();
    }

    /** Shows the QR code page anew (a new code). */
    @Override
    public void refresh() {
        // Each call creates a new page item with the id scan_login.
        sdkConfig.show(ScanLoginFragment.class.getName(), new PageItem("scan_login", loginData));
    }
}
