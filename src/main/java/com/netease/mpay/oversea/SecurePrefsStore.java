/*
 * Ties an encrypted store to its own private preferences file and a cipher key, both derived from
 * the store key.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 加密存储: 值用设备与 key 派生的密钥加密后存入 SharedPreferences
 */
public class SecurePrefsStore extends EncryptedStore {
    protected final SharedPreferences preferences;
    protected final String cipherKey;

    protected SecurePrefsStore(Context context, String key) {
        super(context, key, key);
        // The file name carries the key, so stores with different keys keep separate files; the
        // application context keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("netease_mpay_oversea_secure_" + key, Context.MODE_PRIVATE);
        cipherKey = DeviceIdUtil.getDeviceId(context, key);
    }
}
