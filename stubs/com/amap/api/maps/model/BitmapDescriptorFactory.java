// Stand-in for the AMap 3D map SDK (com.amap.api / com.autonavi, not served): only the members NXMapViewContainer and UnityGLRenderer call; no renderer.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Stand-in for AMap's BitmapDescriptorFactory: an image file decoded, or null when it can't be. */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromPath(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
