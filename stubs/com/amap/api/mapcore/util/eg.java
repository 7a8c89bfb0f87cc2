// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.mapcore.util;

import android.content.Context;

/** Stand-in for AMap's (obfuscated) dynamic-update loader: the named class if the app holds it, else the built-in one. */
public class eg {
    public static Object a(Context context, Object sdkInfo, String className, Class<?> builtIn, Class<?>[] types, Object[] args) throws Exception {
        Class<?> cls;
        try {
            cls = Class.forName(className, true, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            cls = builtIn;
        }
        return cls.getConstructor(types).newInstance(args);
    }
}
