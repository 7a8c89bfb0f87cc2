/*
 * The spinner keeps no flag of its own: whether it is showing is read straight from the view's
 * visibility, so state and display cannot disagree.
 */
package com.netease.mpay.oversea.scan.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/** The spinner of the scanner's screens: shown while a request runs. */
public class ProgressView extends ProgressBar implements Progress {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        // Starts out GONE, so it takes no layout space and is hidden until showProgress is called.
        setVisibility(View.GONE);
    }

    @Override
    public boolean isProgressShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void showProgress() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        // GONE rather than INVISIBLE, so the space the spinner took is freed.
        setVisibility(View.GONE);
    }
}
