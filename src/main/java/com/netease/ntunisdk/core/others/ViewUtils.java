package com.netease.ntunisdk.core.others;

import android.view.View;

public class ViewUtils {
    public static final String EXPAND_VIEW_TAG = "expand";

    // a view tagged "expand" widens its touch area; CustomClickListener logs clicks that reach one
    public static boolean checkExpandViewTag(View v) {
        return v != null && EXPAND_VIEW_TAG.equals(v.getTag());
    }
}
