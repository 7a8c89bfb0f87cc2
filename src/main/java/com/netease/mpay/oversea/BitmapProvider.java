/*
 * Single-method source of a QR code bitmap for whoever needs to draw one.
 */
package com.netease.mpay.oversea;

import android.graphics.Bitmap;

public interface BitmapProvider {
    Bitmap getQrBitmap();
}
