/*
 * Enumerates the ways a message can be presented and turns a stored integer back into one of these
 * values.
 */
package com.netease.ntunisdk.core.model;

public enum AlertType {
    NO_ALERTER,
    TOAST,
    DIALOG,
    SCROLL_DIALOG,
    SPANNABLE_DIALOG;


    public static AlertType convert(int value) {
        AlertType alertType;
        try {
            alertType = values()[value];
        } catch (Exception e) {
            // Any index outside 0..4, such as 7 or -1, throws on the array access and falls back
            // to DIALOG.
            alertType = DIALOG;
        }
        return alertType;
    }
}
