/*
 * Caches one UserData in memory and persists it encrypted under "device_restore" in the
 * preferences inherited from SecurePrefsStore. getInstance keeps one store and replaces it when
 * called with a different non-null key.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

public class UserDataStore extends SecurePrefsStore {
    private volatile UserData userData;
    private static volatile UserDataStore instance;

    private UserDataStore(Context _context, String _key) {
        super(_context, _key);
    }

    public static UserDataStore getInstance(Context context, String key) {
        // A null key returns the current store, or creates one with a null key on first use; the
        // check repeats under the lock so racing callers build only one store.
        if (instance == null || (key != null && !TextUtils.equals(key, instance.key))) {
            synchronized (UserDataStore.class) {
                if (instance == null) {
                    instance = new UserDataStore(context, key);
                } else {
                    if (key != null && !TextUtils.equals(key, instance.key)) {
                        instance = new UserDataStore(context, key);
                    }
                }
            }
        }
        return instance;
    }

    public UserData getUserData() {
        // Loaded once: empty stored text yields a fresh UserData, otherwise the text is decoded
        // and decrypted.
        if (userData == null) {
            synchronized (UserDataStore.class) {
                if (userData == null) {
                    String s = preferences.getString("device_restore", "");
                    if (TextUtils.isEmpty(s)) {
                        userData = new UserData();
                    } else {
                        userData = decodeUserData(s);
                    }
                }
            }
        }
        return userData;
    }

    /**
     * Updates the cache first, then writes the encrypted serialized bytes with apply.
     */
    public synchronized void setUserData(UserData userData) {
        this.userData = userData;
        byte[] data = encrypt(cipherKey, userData.serialize());
        preferences.edit().putString("device_restore", ByteCodec.encode(data)).apply();
    }

    private UserData decodeUserData(String str) {
        byte[] src = ByteCodec.decode(str);
        // Text the codec cannot decode gives a fresh UserData instead of failing.
        if (src == null) {
            return new UserData();
        }
        return UserData.deserialize(decrypt(cipherKey, src));
    }
}
