/*
 * Builds the bar in code as a horizontal row of an image (the back button) and a text (the title).
 * The populate methods fill them in later: the title text and colour, the bar background, and the
 * back icon with its background and click listener. Until populate is called, the back image is
 * empty and does nothing when tapped.
 */
package com.netease.mpay.oversea.scan.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title bar: a back button and a title. */
public class TitleBarView extends LinearLayout {
    private final ImageView mBack;
    private final TextView mTitle;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBack = new ImageView(context);
        mTitle = new TextView(context);
        // The back button is as wide as its icon and as tall as the bar.
        addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 makes the title take all the space the back button leaves.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void populateTitle(String title, int color) {
        mTitle.setText(title);
        mTitle.setTextColor(color);
    }

    public void populateBackground(Drawable background) {
        setBackground(background);
    }

    /**
     * The back button does nothing until this sets its listener.
     */
    public void populate(View.OnClickListener backListener, int backIcon, Drawable backBackground) {
        mBack.setImageResource(backIcon);
        mBack.setBackground(backBackground);
        mBack.setOnClickListener(backListener);
    }
}
