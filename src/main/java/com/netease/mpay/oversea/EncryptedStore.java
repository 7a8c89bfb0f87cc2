/*
 * Stores values encrypted inside a SharedPrefsStore while keys stay in plain form. put and
 * putAndLog serialize the value, encrypt it with a key taken from the device id for this store
 * name, and encode the bytes as text; getAll reverses those steps for each stored entry. The
 * password only chooses the preferences name, as an encoded hash of it prefixed to the store name.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EncryptedStore extends BaseStore implements KeyValueStore {
    private KeyValueStore store;
    private final String storeKey;

    public EncryptedStore(Context ctx, String storeName, String storePw) {
        super(storeName);
        String storeKey = buildStoreName(storeName, storePw);
        store = new SharedPrefsStore(ctx, storeKey);
        // The cipher key for every value comes from this device id rather than from the password.
        this.storeKey = DeviceIdUtil.getDeviceId(ctx, storeName);
    }

    private String buildStoreName(String prefix, String storePw) {
        // Two stores with the same name but different passwords therefore use different preference
        // files.
        return ByteCodec.encode(ByteCodec.hash(storePw.getBytes())) + prefix;
    }

    protected byte[] decrypt(String key, byte[] encrypted) {
        return CipherUtils.decrypt(encrypted, key);
    }

    protected byte[] encrypt(String key, byte[] value) {
        return CipherUtils.encrypt(value, key);
    }

    @Override
    public List<String> getAll() {
        List<String> entries = store.getAll();

        List<String> result = new ArrayList<String>();
        for (String entry : entries) {
            if (TextUtils.isEmpty(entry)) {
                continue;
            }
            // Empty entries are skipped; each other one is decoded, decrypted with storeKey and
            // deserialized back to a String.
            result.add(decodeKey(entry));
        }

        return result;
    }

    private String decodeKey(String key) {
        byte[] encrypted = ByteCodec.decode(key);
        return (String) CipherUtils.deserialize(decrypt(storeKey, encrypted));
    }

    private String encodeValue(String value) {
        byte[] serialized = CipherUtils.serialize(value);
        return ByteCodec.encode(encrypt(storeKey, serialized));
    }

    @Override
    public boolean put(String key, String value) {
        return store.put(key, encodeValue(value));
    }

    @Override
    public boolean remove(String key) {
        // Keys are written unencrypted, so removal passes the key straight through.
        return store.remove(key);
    }

    @Override
    public List<String> getAllEncrypted() {
        return store.getAllEncrypted();
    }

    @Override
    public boolean putAndLog(String key, String value) {
        return store.putAndLog(key, encodeValue(value));
    }
}
