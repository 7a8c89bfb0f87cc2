/*
 * Replaces the process's package-manager binder with a dynamic proxy so that NativeActivity sees
 * the patched library directory under getFilesDir(). Every IPackageManager call is forwarded to
 * the real object, and an ActivityInfo result with an applicationInfo gets its nativeLibraryDir
 * rewritten. The proxy is stored in both ActivityThread.sPackageManager and the mPM field of the
 * context's package manager, so code holding either reference goes through it.
 */
package com.netease.onmyoji;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Android 6.0 及以下 NativeActivity 从 PackageManager 取 nativeLibraryDir，换成 patch 的 so 目录
public class FakePackageManagerForNative {
    public static void hookPMS(Client client) throws Exception {
        final String libDir = new File(client.getFilesDir(), HookClassLoaderHelper.m_patched_engine_so_path).getPath();
        Class<?> activityThread = Class.forName("android.app.ActivityThread");
        final Object realPM = activityThread.getMethod("getPackageManager").invoke(null);
        Class<?> iPackageManager = Class.forName("android.content.pm.IPackageManager");
        Object fakePM = Proxy.newProxyInstance(iPackageManager.getClassLoader(), new Class<?>[]{iPackageManager}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Object result;
                try {
                    result = method.invoke(realPM, args);
                } catch (InvocationTargetException e) {
                    // Unwrapping rethrows the exception the real call threw, not the reflection
                    // wrapper.
                    throw e.getCause();
                }
                // Only ActivityInfo results are changed; ApplicationInfo, PackageInfo and other
                // results pass through untouched.
                if (result instanceof ActivityInfo && ((ActivityInfo) result).applicationInfo != null) {
                    ((ActivityInfo) result).applicationInfo.nativeLibraryDir = libDir;
                }
                return result;
            }
        });
        Field sPackageManager = activityThread.getDeclaredField("sPackageManager");
        sPackageManager.setAccessible(true);
        sPackageManager.set(null, fakePM);
        PackageManager pm = client.getPackageManager();
        Field mPM = pm.getClass().getDeclaredField("mPM");
        mPM.setAccessible(true);
        mPM.set(pm, fakePM);
    }
}
