/*
 * A FileStore that allows saves and deletes only while AppInfo reports extra storage as ready;
 * everything else comes from FileStore.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;

import com.netease.ntunisdk.core.others.AppInfo;

public class ExtFileStore extends FileStore{

    public ExtFileStore(Context context, String userIdKey, String prefix, boolean excludeFromBackup) {
        super(context, userIdKey, prefix, excludeFromBackup);
    }

    @Override
    protected boolean isReady() {
        return AppInfo.getInstance().isExtraStorageReady();
    }
}
