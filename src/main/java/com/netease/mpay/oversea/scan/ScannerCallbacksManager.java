/*
 * Singleton registry that keeps scan callbacks and options in maps keyed by their hashCode, so a
 * caller can pass an int key along and look the object up later.
 */
package com.netease.mpay.oversea.scan;

import java.util.HashMap;

public class ScannerCallbacksManager {
    /// 单例，保存扫码的回调和选项
    private static ScannerCallbacksManager sInstance;
    private final HashMap<Integer, ScannerCallback> sCallbacks;
    private final HashMap<Integer, ScannerOptions> sOptions;

    public static ScannerCallbacksManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (ScannerCallbacksManager.class) {
            sInstance = sInstance == null ? new ScannerCallbacksManager() : sInstance;
        }
        return sInstance;
    }

    private ScannerCallbacksManager() {
        sCallbacks = new HashMap<Integer, ScannerCallback>();
        sOptions = new HashMap<>();
    }

    public int enqueue(ScannerCallback callback) {
        if (callback == null) {
            // A null callback yields 0, but a real callback can also hash to 0, so a key of 0
            // alone does not mean null was passed.
            return 0;
        }

        // Two distinct objects with equal hashCodes overwrite each other here, and no method in
        // this class removes entries.
        sCallbacks.put(callback.hashCode(), callback);
        return callback.hashCode();
    }

    public ScannerCallback peek(int key) {
        return sCallbacks.get(key);
    }

    public int enqueue(ScannerOptions scannerOptions) {
        if (scannerOptions == null){
            return 0;
        }
        int hashCode = scannerOptions.hashCode();
        sOptions.put(hashCode, scannerOptions);
        return hashCode;
    }

    public ScannerOptions peekOptions(int key){
        return sOptions.get(key);
    }
}
