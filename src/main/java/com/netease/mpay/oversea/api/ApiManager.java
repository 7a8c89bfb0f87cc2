/*
 * A process-wide registry that maps names to ApiWrapper objects. Both methods lock the instance, a
 * second put under one name replaces the first, and an unknown name gives null.
 */
package com.netease.mpay.oversea.api;

import java.util.HashMap;

public class ApiManager {
    private static final ApiManager sInstance = new ApiManager();
    private final HashMap<String, ApiWrapper> mApis = new HashMap<>();

    public static ApiManager getInstance() {
        return sInstance;
    }

    public synchronized void put(String name, ApiWrapper api) {
        mApis.put(name, api);
    }

    public synchronized ApiWrapper getApi(String name) {
        return mApis.get(name);
    }
}
