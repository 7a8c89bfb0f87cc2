package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Stand-in for AMap's BitmapDescriptor: a decoded image for the map. */
public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
