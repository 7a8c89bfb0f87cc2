package com.netease.mpay.oversea.ui;

import android.app.Activity;

import com.netease.mpay.oversea.WindowHelper;

/** Opens a web page (terms, verification) as the SDK opens its links: a Custom Tab, else the browser. */
public class VerifyPage {
    public static void open(Activity activity, TransmissionData.VerifyWebData data) {
        WindowHelper.openUrl(activity, data.url);
    }
}
