/*
 * Combines an inner store with an ExtFileStore backup. Saves and deletes go to both, and reads try
 * the inner store first, then the file store, copying any value found there back into the inner
 * store. Both stores come from the abstract getters called in this constructor, so those getters
 * run before the subclass's own fields are initialized.
 */
package com.netease.ntunisdk.core.storage;

import android.text.TextUtils;

public abstract class PersistenceStore<T extends Store> {

    private final ExtFileStore extFileStore;
    private final T innerStore;

    protected abstract ExtFileStore getExtFileStore();
    protected abstract T getInnerStore();

    public PersistenceStore(){
        extFileStore = getExtFileStore();
        innerStore = getInnerStore();
    }

    public String read(String key){
        String result = null;
        // Without an inner store the read returns null and never consults the file store.
        if(innerStore!=null){
            result = innerStore.get(key);
            if(TextUtils.isEmpty(result)){
                result = extFileStore.get(key);
                if(!TextUtils.isEmpty(result)){
                    // Copied back so later reads are served by the inner store.
                    innerStore.save(key, result);
                }
            }
        }
        return result;
    }

    public void save(String key, String value){
        if(innerStore!=null){
            innerStore.save(key, value);
        }
        if(extFileStore != null){
            extFileStore.save(key, value);
        }
    }

    public void delete(String key){
        if(TextUtils.isEmpty(key)){
            return;
        }
        if(innerStore!=null){
            innerStore.delete(key);
        }
        if(extFileStore != null){
            extFileStore.delete(key);
        }
    }
}
