/*
 * Builds, but does not send, the login URL for a migration code. It combines the common
 * parameters, which receive the code, with a device_id parameter into a query string appended to a
 * base URL.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class MigrateCodeRequest extends ApiRequest<BaseData> {

    private Context context;
    private String deviceId;
    private String code;

    public MigrateCodeRequest(Context context, String code, String deviceId) {
        super(1, "user_center/migrate_code/login");
        this.context = context;
        this.deviceId = deviceId;
        this.code = code;
    }

    /**
     * Returns null without building anything if the context is null or the code, device id or base
     * URL is empty.
     */
    public static String loginWithCode(Context context, String code, String deviceId, String baseUrl) {
        if (context == null
                || TextUtils.isEmpty(code)
                || TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        MigrateCodeRequest request = new MigrateCodeRequest(context, code, deviceId);

        return request.buildUrl(baseUrl);
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        ArrayList<NameValue> pairs = new ArrayList<>();
        pairs.add(new NameValuePair2("device_id", deviceId));
        return pairs;
    }

    public String buildUrl(String baseUrl) {
        // The code goes into the common parameter set, while buildParams contributes only
        // device_id.
        ArrayList<NameValue> cPairs = buildCommonParams(context, code);
        ArrayList<NameValue> pairs = buildRequestParams(context);

        // The common parameters are merged only when both lists exist. If the common list is null,
        // the URL carries only the request parameters.
        if (pairs != null && cPairs != null)
            pairs.addAll(cPairs);

        String query = StreamUtils.toQueryString(pairs);

        // An empty query gives null rather than a bare base URL ending in '?'.
        if (TextUtils.isEmpty(query))
            return null;

        return baseUrl + '?' + query;
    }
}
