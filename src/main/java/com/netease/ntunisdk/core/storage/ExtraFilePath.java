/*
 * Builds directory and file paths for stored preferences. With excludeBackup set, they sit under
 * the app's external cache directory, or its internal files directory when that cache is unusable.
 * Otherwise they sit under a fixed noah/game/preference folder on external storage. Optional
 * subfolder segments are appended in either case.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class ExtraFilePath {

    public static boolean createPath(Context context,String[] secondPath, boolean excludeBackup){
        String path = getParent(context,secondPath, excludeBackup);
        if(TextUtils.isEmpty(path)){
            return false;
        }
        File file = new File(path);
        // True when the directory already exists or was created; false for a null context.
        return file.exists() || file.mkdirs();
    }

    public static String getFilename(Context context, String sub, boolean excludeBackup){
        return getFilename(context,null,sub, excludeBackup);
    }

    public static String getFilename(Context context,String[] secondPath, String sub, boolean excludeBackup){
        // Joined without a separator because the parent always ends with one. With a null context
        // the result begins with the text "null".
        return getParent(context,secondPath, excludeBackup) + sub;
    }

    public static String getParent(Context context,String[] secondPath, boolean excludeBackup){
        if (context == null) {
            return null;
        }
        StringBuilder path;
        if (excludeBackup) {
            File cache = context.getExternalCacheDir();
            // A missing or unwritable external cache falls back to internal storage.
            if (cache == null || !cache.canWrite()) {
                cache = context.getFilesDir();
            }
            path = new StringBuilder(cache.getAbsolutePath());
        } else {
            String root = Environment.getExternalStorageDirectory().getPath();
            if (root.equals("")) {
                root = "/sdcard";
            }
            path = new StringBuilder(root);
            path.append(File.separator).append("noah").append(File.separator)
                .append("game").append(File.separator).append("preference");
        }
        path.append(File.separator);
        // Each segment is followed by a separator; for example, ["ab"] under "/x" gives "/x/ab/".
        if(secondPath!=null){
            for (String second : secondPath) {
                path.append(second).append(File.separator);
            }
        }
        return path.toString();
    }
}
