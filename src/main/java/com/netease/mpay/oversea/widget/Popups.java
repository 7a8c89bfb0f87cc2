/*
 * Wraps Toast.makeText with the short duration; the returned toast appears only once the caller
 * shows it.
 */
package com.netease.mpay.oversea.widget;

import android.content.Context;
import android.widget.Toast;

public class Popups {
    public static class MessageToast {
        public static Toast make(Context context, String message) {
            return Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
    }
}
