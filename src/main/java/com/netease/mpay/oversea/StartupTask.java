/*
 * Startup request. It refreshes the host setting from HostService when a url comes back,
 * initializes HttpDns, fetches the game config through RequestExecutor, applies it, and passes its
 * accounts to LinkAccountManager.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.httpdns.HttpDns;

public class StartupTask extends ApiRequest3<BindResponse> {

    public StartupTask(Activity activity, String hostName, boolean silent, RequestCallback<BindResponse> callback) {
        super(activity, hostName, null, callback);
        // In silent mode the request starts at once. Otherwise this constructor only shows the
        // loading manager and registers the result as the cancel callback, without calling
        // startRequest.
        loading = false;
        if (silent) {
            startRequest();
        } else {
            setCancelCallback(LoadingManager.getInstance().show(activity));
        }
    }

    @Override
    protected BindResponse doRequest(ApiStep step) throws RequestException {
        HostService service = new ServiceFactory(activity, hostName).getHostService();
        HostInfo info = service.fetch();
        // The host setting is replaced only when a HostInfo with a non-empty url comes back, so a
        // failed fetch keeps the previous host.
        if (info != null && !TextUtils.isEmpty(info.url)) {
            SdkContext.getSettings().host = info.url;
        }

        HttpDns.getInstance().init(activity, SdkContext.getInstance().getJfGameId(), 1, SdkContext.getInstance().isDebug());

        // The response is applied before its accounts are stored, and it is returned as the task
        // result.
        BindResponse response = new RequestExecutor<BindResponse>(activity, hostName, step).execute(new GameConfigRequest(activity));
        response.apply(activity, hostName);
        LinkAccountManager.getInstance().setBindInfo(response.accounts);
        return response;
    }
}
