package com.netease.ntunisdk.core.storage;

import android.content.Context;

import java.util.ArrayList;

// an ordered key/value store: the last saved key comes first
public interface Store {
    String peak();

    String pop();

    boolean save(String key, String value);

    String get(String key);

    int getSize();

    boolean contains(String key);

    boolean delete(String key);

    ArrayList<String> getAllKeys();

    ArrayList<String> getAll();

    boolean clear();

    String getUDID(Context context);
}
