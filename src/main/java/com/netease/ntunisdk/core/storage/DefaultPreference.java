/*
 * Wraps a SinglePreference store, encrypting each value before it is stored and decrypting it on
 * the way out, with a device id for the game id as the key. save serializes the string with
 * Encipher.rawDumpData, encrypts it and stores it as hex; get, peak, pop and getAll reverse those
 * steps. Key queries, size, delete and clear go straight to the inner store.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.security.Encipher;
import com.netease.ntunisdk.core.security.SecurityUtils;
import com.netease.ntunisdk.core.security.UDIDLib;

import java.util.ArrayList;

public class DefaultPreference implements SecurityApi,Store{
    private final Store store;
    private final String udid;
    protected String gameId;

    public DefaultPreference(Context context, String userIdKey, String prefix){
        // The inner store's name joins a fixed prefix, the hex MD5 of prefix and the user id key,
        // so each pair of prefix and user id key gets its own store.
        store = new SinglePreference(context, "noah_game_" + SecurityUtils.hexlify(SecurityUtils.md5(prefix.getBytes()))+userIdKey,userIdKey);
        gameId = userIdKey;
        // gameId must already be set here, because getUDID uses it to derive the key.
        udid = getUDID(context);
    }

    /**
     * Reverses save: hex to bytes, decrypt with the device id, then rebuild the stored object and
     * cast it to String. Returns null when decryption fails.
     */
    private String decodeValue(String value){
        byte[] decodeData = decryptData(udid,SecurityUtils.unhexlify(value));
        if(decodeData == null){
            return null;
        }
        return (String) Encipher.rawLoadData(decodeData);
    }

    @Override
    public final byte[] decryptData(String key, byte[] d) {
        return Encipher.decryptData(d, key);
    }

    @Override
    public final byte[] encryptData(String key, byte[] r) {
        return Encipher.encryptData(r, key);
    }

    @Override
    public String getUDID(Context context) {
        String deviceId = UDIDLib.getUDID(context, gameId);
        return deviceId;
    }

    @Override
    public String peak() {
        String lastValue = store.peak();
        return decodeValue(lastValue);
    }

    @Override
    public String pop() {
        String lastValue = store.pop();
        return decodeValue(lastValue);
    }

    @Override
    public boolean save(String key, String value) {
        com.netease.ntunisdk.core.logs.LoggingCore.detail("save:"+key);
        // Empty keys and empty values are rejected, so an empty string is never written through
        // this method.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        // Serialized, then encrypted with the device id, then hex-encoded so the inner store holds
        // text.
        byte[] saveValue = encryptData(udid, Encipher.rawDumpData(value));
        String encodeValue = SecurityUtils.hexlify(saveValue);
        return store.save(key, encodeValue);
    }

    @Override
    public String get(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty key gives an empty string without a lookup.
            return "";
        }
        String value = store.get(key);
        String result = decodeValue(value);
        com.netease.ntunisdk.core.logs.LoggingCore.detail("get:"+key);
        return result;
    }

    @Override
    public int getSize() {
        return store.getSize();
    }

    @Override
    public boolean contains(String key) {
        // Keys are stored unencrypted, so this and getAllKeys need no decryption.
        return store.contains(key);
    }

    @Override
    public boolean delete(String key) {
        if(TextUtils.isEmpty(key)){
            return false;
        }
        return store.delete(key);
    }

    @Override
    public ArrayList<String> getAllKeys() {
        return store.getAllKeys();
    }

    @Override
    public ArrayList<String> getAll() {
        ArrayList<String> items = store.getAll();
        ArrayList<String> ret = new ArrayList<>();
        // Empty stored items are skipped; an item that fails to decode still adds null to the
        // result.
        for (String item : items) {
            if(!TextUtils.isEmpty(item)){
                String clearText = decodeValue(item);
                ret.add(clearText);
            }
        }
        return ret;
    }

    @Override
    public boolean clear() {
        return store.clear();
    }
}
