/*
 * Configures the expansion-file downloader with a public key, a salt and the class name of its
 * alarm receiver.
 */
package com.netease.onmyoji;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
    // you must use your own xAPK public key here
    public static final String BASE64_PUBLIC_KEY = "";

    // You should also modify this salt
    public static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7,
            8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

    @Override
    public String getPublicKey() {
        // Looks up a string resource named NEOX_OBB_KEY; an id of 0 means there is no such
        // resource, so the constant is used instead.
        int id = getResources().getIdentifier("NEOX_OBB_KEY", "string", getPackageName());
        return id == 0 ? BASE64_PUBLIC_KEY : getString(id);
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }
}
