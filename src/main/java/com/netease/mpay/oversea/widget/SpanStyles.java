/*
 * Gives a TagStyle with the popup bold text color from the context's resources and no underline.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;

import com.netease.mpay.oversea.R;

public class SpanStyles {
    public static TagStyle forContext(Context context) {
        return new TagStyle(context.getResources().getColor(R.color.netease_mpay_oversea__popup_text_bold), false);
    }
}
