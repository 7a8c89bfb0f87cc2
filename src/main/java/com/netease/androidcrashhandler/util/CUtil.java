/*
 * Small file and path helpers used by the crash kit and the uploaders; copyFile and str2File log
 * failures and return false instead of throwing.
 */
package com.netease.androidcrashhandler.util;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CUtil {
    public static boolean copyFile(String from, String to) {
        // Overwrites the target; try-with-resources closes both streams even on failure.
        try (InputStream is = new FileInputStream(from); OutputStream os = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtils.w("trace", "CUtil [copyFile] " + e);
            return false;
        }
    }

    // 把当前参数写成 dir 下的参数文件
    public static void copyParamFile(String dir) {
        // Goes through the kit singleton, so it writes the live params as they are at call time.
        str2File(NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().toString(), dir, ParamsInfo.FILE_NAME);
    }

    public static boolean str2File(String content, String dir, String name) {
        try (OutputStream os = new FileOutputStream(new File(dir, name))) {
            // Writes UTF-8 bytes and replaces any existing file; null content fails and returns
            // false.
            os.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtils.w("trace", "CUtil [str2File] " + e);
            return false;
        }
    }

    public static String getOriginalSoPath() {
        return NTCrashHunterKit.sharedKit().getContext().getApplicationInfo().nativeLibraryDir;
    }

    /**
     * Deletes depth-first, because a folder can be deleted only once it is empty; failures are not
     * reported.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
