/*
 * Copies a font out of a zip stored in the app's assets. The first entry whose name ends in
 * "font.ttf" is written to plugin_font.ttf in a given folder. A flag on the instance records a
 * successful copy, so later calls return true without reading the asset again. An archive that
 * shows an AndroidManifest.xml entry before any font entry gives false. One shared instance is
 * handed out lazily by getInstance.
 */
package com.netease.ntunisdk.ngplugin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonRes {
    public static final String ANDROID_MANIFEST = "AndroidManifest.xml";

    /**
     * volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile CommonRes instance = null;

    /**
     * Public, but the synchronized isLoadFont/setLoadFont pair is what copyFontFormAssets reads
     * and writes.
     */
    public boolean isLoadFont;

    /**
     * Double-checked lazy init: the lock is taken only while instance is still null, and the
     * second check stops two threads that both saw null from each creating one. The lock object is
     * TextCache.class, so it is shared with any other code locking on that class.
     */
    public static CommonRes getInstance() {
        if (instance == null) {
            synchronized (TextCache.class) {
                if (instance == null) {
                    instance = new CommonRes();
                }
            }
        }

        return instance;
    }

    public CommonRes() {
        isLoadFont = false;
    }

    /**
     * 加载字体资源
     *
     * @param context 上下文
     * @param outPath 本地输出路径
     */
    public boolean copyFontFormAssets(Context context, String outPath, String assetPath) {
        // Once a font has been copied, every later call is a no-op that reports success.
        if (isLoadFont()) {
            return true;
        }
        ZipInputStream inZip = null;
        try {
            ZipEntry zipEntry;
            inZip = new ZipInputStream(new BufferedInputStream(context.getAssets().open(assetPath)));
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String zipEntryName = zipEntry.getName();
                PluginLogger.detail("unzip, name:" + zipEntryName + ", size:" + zipEntry.getSize());
                // Entries are read in stream order, and contains() matches any path holding the
                // name, e.g. "x/AndroidManifest.xml".
                if (zipEntryName.contains(ANDROID_MANIFEST)) {
                    return false;
                }
                // A suffix match, so "res/my_font.ttf" matches too; the output name is always
                // plugin_font.ttf, and only the first match is copied.
                if (!zipEntry.isDirectory() && !TextUtils.isEmpty(zipEntryName) && zipEntryName.endsWith("font.ttf")) {
                    File f = new File(outPath, "plugin_font.ttf");
                    if (f.exists()) {
                        boolean delRet = f.delete();
                        PluginLogger.detail("delete result: "+delRet);
                    }
                    byte[] buffer = new byte[1024];
                    int len;
                    FileOutputStream out = new FileOutputStream(f);
                    // Reads of a ZipInputStream stop at the end of the current entry, so only this
                    // entry's bytes are written.
                    while ((len = inZip.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    out.close();
                    // The flag is set only after the file was written and closed without an
                    // exception.
                    setLoadFont(true);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            if (inZip != null) {
                try {
                    inZip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized boolean isLoadFont() {
        return isLoadFont;
    }

    public synchronized void setLoadFont(boolean loadFont) {
        isLoadFont = loadFont;
    }
}
