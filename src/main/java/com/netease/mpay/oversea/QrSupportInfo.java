package com.netease.mpay.oversea;

/** What a login offers of the QR code login (QrCodeConfig: the config's "qrcode_config"). */
public interface QrSupportInfo {
    boolean isSupported();
}
