/*
 * Puts a given directory first in the app class loader's native library search path by reaching
 * through reflection into BaseDexClassLoader's private pathList and rebuilding the element list it
 * searches. Success sets isClassLoaderHacked; any failure goes to onThrowable, which clears the
 * flag and records the message in errorMsg.
 */
package com.netease.onmyoji;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import dalvik.system.BaseDexClassLoader;

public class NativeLibararyLoader {
    public static boolean isClassLoaderHacked = false;
    public static List<String> errorMsg = new ArrayList<String>();

    // 把目录放到 classloader 的 so 搜索路径最前面
    @SuppressWarnings("unchecked")
    public static void installNavitveLibraryABI(Context context, String dir) {
        try {
            BaseDexClassLoader loader = (BaseDexClassLoader) context.getClassLoader();
            Object pathList = getField(BaseDexClassLoader.class, "pathList").get(loader);
            List<File> dirs = (List<File>) getField(pathList.getClass(), "nativeLibraryDirectories").get(pathList);
            File newDir = new File(dir);
            // Removing before inserting at the front keeps repeated calls from listing the
            // directory twice and always leaves it first.
            dirs.remove(newDir);
            dirs.add(0, newDir);
            List<File> all = new ArrayList<File>(dirs);
            // The searched elements are rebuilt from the app directories followed by the system
            // ones, so the new directory is searched before both.
            all.addAll((List<File>) getField(pathList.getClass(), "systemNativeLibraryDirectories").get(pathList));
            // makePathElements is static, so it is invoked with a null receiver; if this signature
            // is absent, the NoSuchMethodException reaches onThrowable.
            Method make = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
            make.setAccessible(true);
            getField(pathList.getClass(), "nativeLibraryPathElements").set(pathList, make.invoke(null, all));
            isClassLoaderHacked = true;
        } catch (Throwable e) {
            onThrowable(e);
        }
    }

    /**
     * Public, so callers can record other failures the same way; each call appends a message to
     * errorMsg.
     */
    public static void onThrowable(Throwable e) {
        isClassLoaderHacked = false;
        errorMsg.add(e.toString());
        Log.e("NativeLibararyLoader", "install native library failed", e);
    }

    private static Field getField(Class<?> klass, String name) throws NoSuchFieldException {
        Field field = klass.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
