/*
 * Implements the client log handle: it keeps a transaction id and adds shared identity and version
 * fields to client log JSON. When NetworkUtil.hasClientLog() was true at construction, starting
 * and reading the transaction go to the shared ClientLog instance. Otherwise the id is generated
 * and held in this object. wrapClientLogInfo parses the caller's string, fills the common fields
 * over it, and strips local IP fields only when the DISABLE_UPLOAD_LOCAL_IP property is 1.
 * Properties and the enabled flag are read through SdkMgr on each call.
 */
package com.netease.mcount.clientlog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.util.NetworkUtil;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.clientlog.ClientLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientLogAgent2 implements ClientLogHandle {

    /**
     * Fixed once in the constructor, so every later call in this object uses the same id source
     * even if NetworkUtil.hasClientLog() changes.
     */
    private final boolean nativeLogEnabled;
    private final Context context;
    /**
     * Used only when nativeLogEnabled is false, and keeps its initial value until
     * startUniTransaction runs.
     */
    private String uniTransactionId = "";

    public ClientLogAgent2(Context context) {
        // An Activity is replaced by its application context so this object does not keep one
        // screen alive; any other context is kept as given.
        this.context = context instanceof Activity ? context.getApplicationContext() : context;
        nativeLogEnabled = NetworkUtil.hasClientLog();
    }

    @Override
    public void startUniTransaction() {
        if (nativeLogEnabled) {
            ClientLog.getInst().startUniTransaction(context);
        } else {
            // Each start replaces the previous local id; nothing ends a transaction except
            // starting a new one.
            uniTransactionId = generateTransactionId();
            UniSdkUtils.d("UniSDK ClientLogAgent", "startUniTransaction: " + uniTransactionId);
        }
    }

    @Override
    public String getUniTransactionId() {
        return nativeLogEnabled ? ClientLog.getInst().getUniTransactionId() : uniTransactionId;
    }

    @Override
    public String getPropStr(String key, String val) {
        return SdkMgr.getInst().getPropStr(key, val);
    }

    @Override
    public String getTransId() {
        return UniSdkUtils.getTransid(context);
    }

    @Override
    public boolean isEnabled() {
        // A missing UNISDK_LOG_STATUS falls back to 1, so logging is on unless the property is set
        // to exactly 0.
        return SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1) != 0;
    }

    // <udid>_<current millis>_<9 random digits>
    private String generateTransactionId() {
        // nextInt(1000000000) gives 0 to 999999999, and %09d pads it to nine digits, e.g. 42
        // becomes 000000042.
        return String.format("%s_%s_%s",
                UniSdkUtils.getDeviceUDID(context),
                System.currentTimeMillis(),
                String.format(Locale.US, "%09d", new Random().nextInt(1000000000))
        );
    }

    @Override
    public JSONObject wrapClientLogInfo(String clientLog) {
        // making sure json string
        JSONObject json = parseJsonOrEmpty(clientLog);

        // Any exception while filling fields or stripping IPs is swallowed, so the caller always
        // gets a JSONObject, possibly only partly filled.
        try {
            // wrap the common fields
            fillCommonFields(json);

            // strip IP fields when uploading the local IP is disabled
            if (SdkMgr.getInst().getPropInt("DISABLE_UPLOAD_LOCAL_IP", 0) == 1) {
                UniSdkUtils.traverseJSONObject2removeIP(json);

            }
        } catch (Exception ignore) {
        }

        return json;
    }

    private JSONObject parseJsonOrEmpty(String clientLog) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(clientLog)) {
            try {
                json = new JSONObject(clientLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null, empty or unparsable input all give a fresh empty object, so later steps never work
        // on null.
        return json == null ? new JSONObject() : json;
    }

    private void fillCommonFields(JSONObject json) {
        // Unlike res_code, every key below is put unconditionally, so a caller's value under the
        // same name is replaced.
        try {
            // default result code unless the caller already set one
            if (!json.has("res_code")) {
                json.put("res_code", 200);
            }
            // basic data
            json.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            json.put("uid", SdkMgr.getInst().getPropStr("UIN"));
            json.put("aid", SdkMgr.getInst().getPropStr("USERINFO_AID"));
            json.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            json.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
            json.put("transid", UniSdkUtils.getTransid(context));
            json.put("packagename", UniSdkUtils.getAppPackageName(context));
            json.put("channel", SdkMgr.getInst().getChannel());
            json.put("app_channel", SdkMgr.getInst().getAppChannel());
            json.put("platform", SdkMgr.getInst().getPlatform());
            json.put("version", SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel()));
            json.put("uni_version", NetworkUtil.getUniVersion());
            json.put("base_version", SdkMgr.getBaseVersion());
            json.put("UDID", SdkMgr.getInst().getUdid());
            json.put("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(context));
            // One formatted local time is written to both logtime and timestamp, so the two always
            // match, at one-second resolution in the device's default time zone.
            String logtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            json.put("logtime", logtime);
            json.put("timestamp", logtime);
        } catch (Exception e) {
            // A failure stops filling at the failing key; keys put before it stay in the object.
            e.printStackTrace();
        }
    }

}
