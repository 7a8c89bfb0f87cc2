/*
 * Keeps a most-recent-first list of keys in memory and mirrors it as a JSON array under KEYS, in
 * the same SharedPreferences file that holds the values. Every write puts that array into the same
 * editor commit as the value change, so the list and the values are saved together. The methods
 * that touch the list are synchronized on the instance.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.core.security.UDIDLib;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// a Store in one SharedPreferences file; the key order is kept under KEYS
public class SinglePreference implements Store {
    private static final String KEYS = "__keys__";
    private final SharedPreferences prefs;
    private final String gameId;
    private final ArrayList<String> keys = new ArrayList<>();

    public SinglePreference(Context context, String prefsName, String gameId) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.gameId = gameId;
        try {
            // A missing or unparsable saved list starts the store empty instead of failing; values
            // already in the file stay readable by get but are not counted by getSize, pop or
            // getAll.
            JSONArray saved = new JSONArray(prefs.getString(KEYS, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                keys.add(saved.getString(i));
            }
        } catch (JSONException e) {
            keys.clear();
        }
    }

    /**
     * Adds the current key list to the caller's pending editor and commits synchronously,
     * returning the commit result.
     */
    private boolean commit(SharedPreferences.Editor editor) {
        return editor.putString(KEYS, new JSONArray(keys).toString()).commit();
    }

    @Override
    public synchronized String peak() {
        return keys.isEmpty() ? null : prefs.getString(keys.get(0), null);
    }

    @Override
    public synchronized String pop() {
        if (keys.isEmpty()) {
            return null;
        }
        String key = keys.remove(0);
        String value = prefs.getString(key, null);
        commit(prefs.edit().remove(key));
        return value;
    }

    @Override
    public synchronized boolean save(String key, String value) {
        // Removing first keeps each key at most once, and saving an existing key moves it to the
        // front; for example, keys [b, a] followed by save(a) gives [a, b].
        keys.remove(key);
        keys.add(0, key);
        return commit(prefs.edit().putString(key, value));
    }

    @Override
    public synchronized String get(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public synchronized int getSize() {
        return keys.size();
    }

    @Override
    public synchronized boolean contains(String key) {
        return keys.contains(key);
    }

    @Override
    public synchronized boolean delete(String key) {
        keys.remove(key);
        return commit(prefs.edit().remove(key));
    }

    @Override
    public synchronized ArrayList<String> getAllKeys() {
        return new ArrayList<>(keys);
    }

    @Override
    public synchronized ArrayList<String> getAll() {
        ArrayList<String> items = new ArrayList<>();
        for (String key : keys) {
            items.add(prefs.getString(key, null));
        }
        return items;
    }

    @Override
    public synchronized boolean clear() {
        keys.clear();
        // Editor.clear is applied before the puts of the same commit, so KEYS is written back as
        // an empty array rather than wiped.
        return commit(prefs.edit().clear());
    }

    @Override
    public String getUDID(Context context) {
        return UDIDLib.getUDID(context, gameId);
    }
}
