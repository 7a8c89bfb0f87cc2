package com.netease.mpay.oversea;

import android.graphics.Bitmap;

/** A QR code of the QR login: its uuid on the server, its image, and its state (0 waiting, 1 scanned, 2 confirmed, 3 canceled, 4 failed). */
public class QrCodeInfo {
    public String uuid;
    public Bitmap bitmap;
    public int state;
}
