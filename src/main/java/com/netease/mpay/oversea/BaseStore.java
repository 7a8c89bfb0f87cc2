/*
 * Base for stores that carry a string key fixed at construction.
 */
package com.netease.mpay.oversea;

public abstract class BaseStore {

    public String key;

    protected BaseStore(String key) {
        this.key = key;
    }
}
