/*
 * Adapts one private preferences file to KeyValueStore and stores only strings. Writes use commit,
 * so they finish synchronously and report whether they were saved.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SharedPrefsStore implements KeyValueStore {
    private final SharedPreferences prefs;

    public SharedPrefsStore(Context context, String name) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public List<String> getAll() {
        List<String> values = new ArrayList<String>();
        // Values come back in the map's iteration order, which has no fixed relation to insertion
        // order; String.valueOf also renders any non-string value the file holds.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            values.add(String.valueOf(entry.getValue()));
        }
        return values;
    }

    @Override
    public boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    @Override
    public boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }

    @Override
    public List<String> getAllEncrypted() {
        // Returns the same plain values as getAll; this store encrypts nothing.
        return getAll();
    }

    @Override
    public boolean putAndLog(String key, String value) {
        // Logs only the key, never the value.
        OverseaLog.debug("store put " + key);
        return put(key, value);
    }
}
