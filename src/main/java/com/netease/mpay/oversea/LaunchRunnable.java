/*
 * Builds and shows the activity's handler once login is ready. If none exists it asks
 * HandlerFactory for one, passing a LaunchCallback that may replace it later. A LoginSelectPage
 * gets dim 0.1 and any other handler 0.45, and then restoreUi replays the events the handler
 * missed. With no handler the activity closes, and any exception finishes it.
 */
package com.netease.mpay.oversea;

import android.os.Bundle;

import com.netease.mpay.oversea.ui.HandlerFactory;
import com.netease.mpay.oversea.ui.LoginSelectPage;
import com.netease.mpay.oversea.ui.TransmissionData;

class LaunchRunnable implements Runnable {

    final MpayActivity activity;
    final TransmissionData.BaseData data;
    final int launchType;
    final Bundle bundle;

    LaunchRunnable(MpayActivity activity, TransmissionData.BaseData data, int launchType, Bundle bundle) {
        this.activity = activity;
        this.data = data;
        this.launchType = launchType;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        try {
            // An existing handler, such as one kept across onNewIntent, is reused as is.
            if (activity.handler == null) {
                final HandlerFactory.TransmissionDataWrapper wrapper = new HandlerFactory.TransmissionDataWrapper(data);
                activity.handler = HandlerFactory.chooseHandlerWithParams(activity, launchType, wrapper,
                        new LaunchCallback(this, wrapper));
            }

            if (activity.handler != null) {
                if (activity.handler instanceof LoginSelectPage) {
                    activity.getWindow().setDimAmount(0.1f);
                } else {
                    activity.getWindow().setDimAmount(0.45f);
                }
                activity.restoreUi(bundle);
            } else {
                activity.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            OverseaLog.logException(e);
            activity.finish();
        }
    }
}
