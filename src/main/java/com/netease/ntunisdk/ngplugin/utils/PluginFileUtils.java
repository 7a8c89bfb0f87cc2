/*
 * Extracts a single named file from a plugin archive that is either on disk (unzip) or in the
 * app's assets (unzipCopyFromAssets), writing it into a target folder. Entries are matched by name
 * suffix, and scanning stops at the first match. An archive that shows AndroidManifest.xml before
 * a match, or an empty target name, is used whole. unzip returns the original path in that case;
 * the assets variant copies the whole asset into the external files dir through
 * copyPluginFromAssets, whose target path comes from spliceSkinPath. After a successful extraction
 * from assets, the font in the same asset is also copied via the CommonRes instance.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class PluginFileUtils {

    private static final String ANDROID_MANIFEST = "AndroidManifest.xml";

    /**
     * 根据资源列表对copy到本地的zip进行解压
     *
     * @param originZipPath  待解压zip地址
     * @param targetFolder   资源输出地址
     * @param targetFileName 需要解压的文件名
     * @return 解压出的文件地址；包含 AndroidManifest.xml 或文件名为空时返回原 zip 地址；失败时返回 null
     */
    public static String unzip(String originZipPath, String targetFolder, String targetFileName) {

        // Stays null when no entry matches, so a null result means either no match or an
        // exception.
        String rootPath = null;
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(originZipPath), 1024));
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                PluginLogger.detail("unzip, name:" + zipEntryName + ", size:" + zipEntry.getSize());
                // Checked once per entry, so an empty targetFileName returns originZipPath as soon
                // as the first entry is read, while a zip with no entries returns null. A manifest
                // entry placed after the matching entry is never seen.
                if (zipEntryName.contains(ANDROID_MANIFEST) || TextUtils.isEmpty(targetFileName)) {
                    return originZipPath;
                }
                // Example: targetFileName "a.so" matches entry "lib/arm/a.so", which is written to
                // targetFolder/a.so, dropping the entry's directories.
                if (!zipEntry.isDirectory() && !TextUtils.isEmpty(zipEntryName) && zipEntryName.endsWith(targetFileName)) {
                    File f = new File(targetFolder, targetFileName);
                    // A previous copy is removed first; the delete result is only logged.
                    if (f.exists()) {
                        boolean delRet = f.delete();
                        PluginLogger.detail("delete result: " + delRet);
                    }

                    byte[] buffer = new byte[1024];
                    int len;
                    FileOutputStream out = new FileOutputStream(f);
                    while ((len = inZip.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    out.close();
                    rootPath = f.getAbsolutePath();
                    // Only the first matching entry is extracted.
                    break;
                }
            }
        } catch (Exception ignored) {
            return null;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rootPath;
    }


    /**
     * 根据资源列表对 assets目录下的zip进行解压
     *
     * @param context        上下文
     * @param originZipPath  原始zip地址
     * @param targetFolder   资源输出地址
     * @param targetFileName 需要解压的文件名
     * @return 解压出的文件地址，或复制出的插件地址；失败时返回 null
     */
    public static String unzipCopyFromAssets(Context context, String originZipPath, String targetFolder, String targetFileName) {
        ZipInputStream inZip = null;
        try {
            ZipEntry zipEntry;
            inZip = new ZipInputStream(new BufferedInputStream(context.getAssets().open(originZipPath)));
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                PluginLogger.detail("unzip, name:" + zipEntryName + ", size:" + zipEntry.getSize());
                // Same rule as unzip, but the fallback result is the path of a full copy of the
                // asset, or null if that copy fails.
                if (zipEntryName.contains(ANDROID_MANIFEST) || TextUtils.isEmpty(targetFileName)) {
                    return copyPluginFromAssets(context, originZipPath);
                }
                if (!zipEntry.isDirectory() && !TextUtils.isEmpty(zipEntryName) && zipEntryName.endsWith(targetFileName)) {
                    File f = new File(targetFolder, targetFileName);
                    if (f.exists()) {
                        boolean delRet = f.delete();
                        PluginLogger.detail("delete result: " + delRet);
                    }

                    byte[] buffer = new byte[1024];
                    int len;
                    FileOutputStream out = new FileOutputStream(f);
                    while ((len = inZip.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    out.close();

                    // Reads the same asset again for a font entry. Its result is only logged and
                    // does not change the returned path.
                    boolean loadFontResult = CommonRes.getInstance().copyFontFormAssets(context, targetFolder, originZipPath);
                    PluginLogger.detail("loadFontResult : " + loadFontResult);

                    return f.getAbsolutePath();
                }

            }
        } catch (Exception e) {
            PluginLogger.detail("unzipCopyFromAssets: " + e.getMessage());
            // Only a ZipException, such as an asset that is not a valid zip, falls back to copying
            // the asset as-is. Other exceptions, or a failed fallback, end in null.
            if (e instanceof ZipException) {
                try {
                    return copyPluginFromAssets(context, originZipPath);
                } catch (Exception ignored) {
                }
            }

        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no entry matched or after a non-zip error.
        return null;
    }


    /**
     * 从工程目录/assets拷贝文件到应用外部文件目录中
     *
     * @return 返回文件路径，失败时返回 null
     */
    public static String copyPluginFromAssets(Context context, String path) {
        // Checked before any file or asset access, so an empty name gives null at once.
        if(TextUtils.isEmpty(path)){
            return null;
        }
        // path is an asset name, but here it is tested as a file path; if such a file exists, it
        // is marked for deletion when the VM exits.
        if (fileIsExists(path)) {
            new File(path).deleteOnExit();
        }
        // Example: path "plugin.apk" gives "<external files dir>/plugin.apk". A path with
        // subfolders needs those folders to exist, or the FileOutputStream throws and null is
        // returned.
        String strOutFileName = spliceSkinPath(context, path);
        String outPath = new File(strOutFileName).getAbsolutePath();

        File mWorkingPath = new File(outPath);
        // The old copy is deleted first; the delete result is ignored.
        if (mWorkingPath.exists()) {
            mWorkingPath.delete();
        }

        OutputStream out = null;
        InputStream fin = null;
        try {
            //打开要复制的文件
            fin = context.getAssets().open(path);
            //目标
            out = new FileOutputStream(outPath);
            byte[] data = new byte[1024];
            int count = -1;
            // read returns -1 only at the end of the asset, so the whole asset is copied in
            // 1024-byte chunks.
            while ((count = fin.read(data)) != -1) {
                out.write(data, 0, count);
            }
        } catch (IOException e) {
            PluginLogger.d("Skin pack copy failed, temporarily use the default skin");

            return null;
        } finally {
            // Both streams are closed separately, so a failure closing one still lets the other
            // close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return outPath;
    }


    /**
     * 判断文件是否存在
     */
    public static boolean fileIsExists(String strFile) {
        // Any exception, e.g. the NullPointerException from new File(null), is reported as "does
        // not exist".
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String spliceSkinPath(Context context, String name) {
        String virtualAssetsPath;

        // Joins the external files directory (getExternalFilesDir(null)) and the name with a
        // separator by string concatenation.
        virtualAssetsPath = context.getExternalFilesDir(null) + File.separator + name;

        return virtualAssetsPath;
    }

    public static String spliceSkinPath(Context context) {
        // Ends with a separator so a file name can be appended directly.
        String virtualAssetsPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        return virtualAssetsPath;
    }
}
