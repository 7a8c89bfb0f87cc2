package com.netease.mpay.oversea;

import android.app.Activity;

import com.netease.mpay.oversea.thirdapi.ThirdApi;
import com.netease.mpay.oversea.ui.TransmissionData;

/**
 * 扫码登录：二维码页面凭服务器的消息完成登录（QrCodeLoginPage.onAction），渠道这边不做什么。
 */
public class QrCodeThirdApi extends ThirdApi {
    private final String userId;

    public QrCodeThirdApi(SdkConfig sdkConfig, String userId, TransmissionData.LoginData loginData) {
        this.userId = userId;
    }

    @Override
    public LoginType getLoginType() {
        return LoginType.QR_CODE;
    }

    @Override
    public void login(Activity activity, boolean switchAccount) {
        OverseaLog.debug("qrcode login, user:" + userId);
    }
}
