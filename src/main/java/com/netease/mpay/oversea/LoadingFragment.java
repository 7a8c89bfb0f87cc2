/*
 * Shows a loading layout with no title. When an activity result arrives, the base class handles it
 * first, then the same result code and data are passed to the host activity and the activity is
 * finished.
 */
package com.netease.mpay.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadingFragment extends BaseAccountFragment {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.netease_mpay_oversea__loading_layout, container, false);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
