/*
 * Interface for a string store whose put and remove calls report success as a boolean.
 */
package com.netease.mpay.oversea;

import java.util.List;

public interface KeyValueStore {
    List<String> getAll();

    boolean put(String key, String value);

    boolean remove(String key);

    List<String> getAllEncrypted();

    boolean putAndLog(String key, String value);
}
