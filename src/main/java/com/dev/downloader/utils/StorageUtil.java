/*
 * Reports the free bytes where downloads are stored, less a reserved margin, and passes through
 * the JVM heap figures.
 */
package com.dev.downloader.utils;

import android.os.StatFs;
import android.text.TextUtils;

import com.dev.downloader.model.BaseModel;

import java.io.File;

public class StorageUtil {
    public static long getAvailableInternalMemorySize(BaseModel base) {
        try {
            File path = null;
            if (null != base && !TextUtils.isEmpty(base.rootpath)) {
                path = new File(base.rootpath);
                // StatFs needs an existing path, so this walks up to the nearest existing
                // ancestor. If a/b/c is missing and a/b exists, a/b is measured.
                while (null != path && !path.exists()) {
                    path = path.getParentFile();
                }
            }
            if (null == path) {
                // Falls back to the app's external files directory when there is no rootpath or no
                // existing ancestor.
                path = ContextRef.getInstance(null).get().getExternalFilesDir(null);
            }
            StatFs stat = new StatFs(path.getPath());
            long available = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            // The margin is subtracted as is, so the result can be negative. 100 MB free with a
            // 150 MB margin gives -50 MB.
            if (null != base && base.availableSpaceLeft > 0) {
                available -= base.availableSpaceLeft;
            }
            return available;
        } catch (Throwable e) {
            LogUtil.w("StorageUtil", "" + e);
            // Any failure reports Long.MAX_VALUE, so a free-space check against it passes.
            return Long.MAX_VALUE;
        }
    }

    public static long getJavaHeapMaxMemory() {
        return Runtime.getRuntime().maxMemory();
    }

    public static long getJavaHeapTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getJavaHeapFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }
}
