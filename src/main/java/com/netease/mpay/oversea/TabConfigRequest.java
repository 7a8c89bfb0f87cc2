/*
 * Builds the parameters for the user center tab config endpoint and parses the response's
 * user_center.tab array into a DialogHandler. Each parsed page config becomes one tab, keyed by
 * its id and pointing to its url.
 */
package com.netease.mpay.oversea;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfigRequest extends ApiRequest<DialogHandler> {

    private final AccountInfo2 loginInfo;
    String deviceId;

    public TabConfigRequest(String deviceId, AccountInfo2 loginInfo) {
        super(0, "/api/games/user_center/tab_config");
        this.deviceId = deviceId;
        this.loginInfo = loginInfo;
    }

    @Override
    protected DialogHandler parseResponse(Context context, JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when user_center is missing or is not an object. A
        // missing or non-array tab value yields a handler with no tabs.
        JSONObject obj = json.getJSONObject("user_center");
        JSONArray items = null;
        if (obj != null) {
            items = obj.optJSONArray("tab");
        }

        DialogHandler handler = new DialogHandler();
        if (items != null) {
            for (int i = 0, len = items.length(); i < len; i++) {
                JSONObject item = items.getJSONObject(i);
                // Entries for which PageConfig.parse returns null are skipped. Each kept entry's
                // key is set to its id before it is added with its url.
                PageConfig pageConfig = PageConfig.parse("", item, handler.parent);
                if (pageConfig != null) {
                    pageConfig.key = pageConfig.id;
                    handler.addTab(pageConfig.key, pageConfig.url);
                }
            }
        }
        return handler;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        // writable is 1 only when the storage-write permission is granted and loginInfo is
        // non-null but not valid. A null loginInfo or a valid one gives 0.
        boolean needCheckPdcLoginInfo = loginInfo == null || !loginInfo.isValid();
        params.add(new NameValuePair2("writable", CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && loginInfo != null && needCheckPdcLoginInfo ? "1" : "0"));
        params.add(new NameValuePair2("device_id", deviceId));
        // user_id and token are sent together, and only when both are non-empty.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.userId)
                && !TextUtils.isEmpty(loginInfo.token)) {
            params.add(new NameValuePair2("user_id", loginInfo.userId));
            params.add(new NameValuePair2("token", loginInfo.token));
        }
        // aas_hostid_region carries the SDK custom data and is added only when that data is
        // non-empty.
        if (!TextUtils.isEmpty(SdkContext.getInstance().getCustomData())) {
            params.add(new NameValuePair2("aas_hostid_region", SdkContext.getInstance().getCustomData()));
        }

        // need_cmp is 1 when LoginChannelChecker reports consent support, otherwise 0.
        params.add(new NameValuePair2("need_cmp", LoginChannelChecker.isConsentSupported() ? "1" : "0"));
        return params;
    }
}
