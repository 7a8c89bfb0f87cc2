/*
 * Keeps a bounded table of user-defined tags in one JSONObject. After each accepted change, the
 * whole table is written as text into the current parameters under custom_data_raw. Tags come in
 * through the string and number setters and leave through the remove call, all synchronized on the
 * instance, so the table and its serialized copy change together. Rejected input is dropped
 * silently instead of raising an error.
 */
package com.netease.androidcrashhandler;

import android.text.TextUtils;

import org.json.JSONObject;

public class CustomTagManager {
    private static CustomTagManager INSTANCE = new CustomTagManager();

    /**
     * Limits: at most 20 keys, keys of 1 to 32 characters, string values of 1 to 100 characters;
     * number values have no length check.
     */
    private final int MAX_TAG_SIZE = 20;
    private final int MAX_TAG_LENGTH = 32;
    private final int MAX_VALUE_LENGTH = 100;

    /**
     * The single shared tag table; getCustomTag hands out this same object.
     */
    private JSONObject jsonObject = new JSONObject();

    public CustomTagManager(){
    }

    public static CustomTagManager getInstance(){
        return INSTANCE;
    }

    /**
     * Returns without change on a null or empty key or value, or one over its limit; a
     * 33-character key or a 101-character value is dropped. An existing key may still be
     * overwritten when the table holds 20 tags.
     */
    public synchronized void setCustomTag(String key, String value) {
        try {
            if (TextUtils.isEmpty(key) || key.length() > MAX_TAG_LENGTH) {
                return;
            }
            if (TextUtils.isEmpty(value) || value.length() > MAX_VALUE_LENGTH) {
                return;
            }
            // a new key is ignored once the tag table is full
            if (!jsonObject.has(key) && jsonObject.length() >= MAX_TAG_SIZE) {
                return;
            }
            jsonObject.putOpt(key, value);
            NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("custom_data_raw", jsonObject.toString());
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Same key and capacity checks as the string overload; zero and negative values are accepted.
     */
    public synchronized void setCustomTag(String key, long value) {
        try {
            if (TextUtils.isEmpty(key) || key.length() > MAX_TAG_LENGTH) {
                return;
            }
            // a new key is ignored once the tag table is full
            if (!jsonObject.has(key) && jsonObject.length() >= MAX_TAG_SIZE) {
                return;
            }
            jsonObject.putOpt(key, value);
            NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("custom_data_raw", jsonObject.toString());
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Republishes the table even when key was absent, so the stored parameter always matches the
     * current tags.
     */
    public synchronized void removeCustomTag(String key) {
        try {
            if (jsonObject.has(key)) {
                jsonObject.remove(key);
            }
            NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().putParam("custom_data_raw", jsonObject.toString());
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    public synchronized Object getCustomTag(){
       return jsonObject;
    }

}
