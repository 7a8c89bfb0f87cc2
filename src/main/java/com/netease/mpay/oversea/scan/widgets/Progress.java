package com.netease.mpay.oversea.scan.widgets;

public interface Progress {
    boolean isProgressShowing();

    void showProgress();

    void dismissProgress();
}
