/*
 * Wraps a bitmap in a BitmapDrawable using the context's resources; a null bitmap gives null
 * rather than an empty drawable.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
