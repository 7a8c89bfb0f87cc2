/*
 * Builds a channel's login icon as a round badge 40 dp across, whose hue is derived from the
 * channel's id and which is greyed when not active, and wraps that drawable with its type and
 * active flag in an immutable Icon.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.netease.mpay.oversea.LoginType;

/** The icon of a login channel: a round badge in the channel's colour, greyed when not active. */
public class LoginIcons {

    public static class Icon {
        public final LoginType type;
        public final boolean active;
        private final Drawable drawable;

        Icon(LoginType type, boolean active, Drawable drawable) {
            this.type = type;
            this.active = active;
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public static Icon create(Context context, LoginType type, boolean active) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Dp to pixels: at a density of 2.0 the badge is 80 by 80 px, and at 1.5 it is 60 by 60.
        d.setSize((int) (40 * density), (int) (40 * density));
        // Integer arithmetic before the float: an id of 3 gives 141, and an id of 10 gives 470 %
        // 360 = 110.
        float hue = (Math.abs(type.getId()) * 47) % 360;
        // Active icons use saturation 0.6 and value 0.85; inactive ones use saturation 0 and value
        // 0.7, a grey whatever the hue.
        d.setColor(Color.HSVToColor(new float[]{hue, active ? 0.6f : 0.0f, active ? 0.85f : 0.7f}));
        return new Icon(type, active, d);
    }
}
