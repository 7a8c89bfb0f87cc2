/*
 * Serializable error value holding a code, message, title, alert style, optional JSON text and
 * extra codes, with checks that each match one code.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import com.netease.mpay.oversea.scan.server.modules.AlertType;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class ErrorInfo implements Serializable {
    public String message;
    public int code;
    public AlertType alertType;
    public String title;
    public String json;
    public String extra;
    public ArrayList<Integer> extraCodes;

    public ErrorInfo(int code, String message, AlertType type, String extra, ArrayList<Integer> extraCodes) {
        // Always a fresh list, so extraCodes is never null and later changes to the caller's list
        // do not show up here.
        this.extraCodes = new ArrayList<>();
        this.code = code;
        // Code 10015 ignores the given message and type: message and title stay null and the alert
        // style is NO_ALERTER.
        if (code == 10015) {
            this.alertType = AlertType.NO_ALERTER;
        } else {
            this.message = message;
            this.title = message;
            this.alertType = type;
        }
        this.extra = extra;
        if (extraCodes != null) {
            this.extraCodes.addAll(extraCodes);
        }
    }

    public ErrorInfo(int code, String message) {
        // An empty or null message means no alert; any other message means a dialog.
        this(code, message, TextUtils.isEmpty(message) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null);
    }

    public ErrorInfo(String message) {
        this(10001, message, TextUtils.isEmpty(message) ? AlertType.NO_ALERTER : AlertType.DIALOG, null, null);
    }

    public ErrorInfo() {
        // Unlike ErrorInfo(null), which picks NO_ALERTER, this constructor keeps DIALOG with a
        // null message.
        this(10001, null, AlertType.DIALOG, null, null);
    }

    public ErrorInfo setJson(JSONObject json) {
        this.json = json == null ? null : json.toString();
        return this;
    }

    public JSONObject toJson() {
        try {
            // Returns null when json is unset or does not parse, because any exception is
            // swallowed.
            return new JSONObject(this.json);
        } catch (Exception ignore) {
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public boolean isLoginExpired() {
        return code == 10017;
    }

    public boolean isAccountLocked() {
        return code == 10019;
    }

    public boolean isRealNameRequired() {
        return code == 10022;
    }

    public boolean isNetworkError() {
        return code == 10004;
    }

    public boolean isServerBusy() {
        return code == 10015;
    }
}
