/*
 * Restores saved account records for this device. doRequest sends the device id to the restore
 * endpoint and collects the reply's entries into a snapshot. It then initialises RestoreProxy with
 * the activity and game id and hands it the result.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首次打开: 取回云备份的账号记录并恢复到本机 (RestoreProxy)
 */
public class RecoveryRequest extends ApiRequest3<RecoveryData> {

    public RecoveryRequest(Activity activity, String gameId, RequestCallback<RecoveryData> callback) {
        super(activity, gameId, null, callback);
    }

    @Override
    protected RecoveryData doRequest(ApiStep step) throws ApiException {
        RecoveryData data = new RequestExecutor<RecoveryData>(activity, gameId, step).execute(new ApiRequest<RecoveryData>(0, "/api/users/device_restore") {
            @Override
            protected ArrayList<NameValue> buildParams(Context context) {
                ArrayList<NameValue> pairs = new ArrayList<NameValue>();
                pairs.add(new NameValuePair2("device_id", SdkContext.getInstance().getDeviceId()));
                return pairs;
            }

            @Override
            protected RecoveryData parseResponse(Context context, JSONObject json) {
                LoginDataSnapshot snapshot = new LoginDataSnapshot();
                JSONArray entries = json.optJSONArray("entries");
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    snapshot.encodedEntries.add(entries.optString(i));
                }
                // A missing old_key or new_key becomes null, and a missing entries array leaves
                // the snapshot empty.
                return new RecoveryData(json.optString("old_key", null), json.optString("new_key", null), snapshot);
            }
        });
        // init has to come before recoverLoginData, and both finish before doRequest returns the
        // data.
        RestoreProxy.getInstance().init(activity, gameId);
        RestoreProxy.getInstance().recoverLoginData(data);
        return data;
    }
}
