/*
 * Maps MpayActivity's launch type to the page that handles it. Only LoginData launches get a page:
 * the login selector, the user center, or a login selector preset to the channel whose id equals
 * the launch type. The wrapper holds the launch data and reaches the caller's LoginCallback2 by
 * looking up the data's callback key each time it reports.
 */
package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.LoginCallback2;
import com.netease.mpay.oversea.LoginLauncher;
import com.netease.mpay.oversea.LoginType;
import com.netease.mpay.oversea.MpayActivity;

/** Picks the handler of MpayActivity for a launch type (see {@link LoginLauncher}). */
public class HandlerFactory {

    /** The data MpayActivity was launched with, and the way back to its caller's callback. */
    public static class TransmissionDataWrapper {
        /**
         * Package-visible so the factory can check which kind of data was passed.
         */
        final TransmissionData.BaseData data;

        public TransmissionDataWrapper(TransmissionData.BaseData data) {
            this.data = data;
        }

        /**
         * Looked up on every report rather than stored; null data or an unknown key yields no
         * callback.
         */
        private LoginCallback2 callback() {
            return data == null ? null : TransmissionData.findCallback(data.getCallbackKey());
        }

        public void onLoginFailure(int code, String message) {
            LoginCallback2 callback = callback();
            // With no callback the failure or scan result is dropped.
            if (callback != null) {
                callback.onFailure(code, message, 0);
            }
        }

        public void onScanResult(int code, String msg) {
            LoginCallback2 callback = callback();
            if (callback != null) {
                callback.onScanFinish(code, msg);
            }
        }
    }

    public static BaseActivityUi chooseHandlerWithParams(MpayActivity activity, int launchType,
                                                         TransmissionDataWrapper wrapper, LoginCallback2 callback) {
        // Uses the same launch type and wrapper, so both entry points pick the same page.
        return chooseHandlerForCode(activity, launchType, wrapper);
    }

    public static BaseActivityUi chooseHandlerForCode(MpayActivity activity, int launchType, TransmissionDataWrapper wrapper) {
        // Any other kind of data, or null data, gets no handler.
        if (wrapper.data instanceof TransmissionData.LoginData) {
            TransmissionData.LoginData loginData = (TransmissionData.LoginData) wrapper.data;
            if (LoginLauncher.LAUNCH_LOGIN == launchType) {
                return new LoginSelectPage(activity, loginData, null);
            }
            if (LoginLauncher.LAUNCH_USER_CENTER == launchType) {
                return new UserCenterPage(activity, loginData);
            }
            // Any other launch type is read as a LoginType id; for example, the id of a channel
            // opens the selector already set to that channel.
            LoginType type = LoginType.fromId(launchType);
            if (LoginType.UNKNOWN != type) {
                return new LoginSelectPage(activity, loginData, type);
            }
        }
        // A null tells the caller this launch type has no page.
        return null;
    }
}
