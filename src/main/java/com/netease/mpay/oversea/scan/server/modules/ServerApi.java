/*
 * Runs one Request and returns its parsed result: the request builds headers, query and body from
 * the stored Activity and game id, FetchUrl sends them with the shared NetConsts timeouts, and the
 * request parses the reply.
 */
package com.netease.mpay.oversea.scan.server.modules;

import android.app.Activity;

import com.netease.mpay.oversea.scan.server.modules.request.Request;
import com.netease.mpay.oversea.scan.server.net.FetchUrl;
import com.netease.mpay.oversea.scan.server.net.NetConsts;

public class ServerApi<Response> {
	private String mGameId;
	private Activity mActivity;

	public ServerApi(Activity activity, String gameId) {
		this.mActivity = activity;
		this.mGameId = gameId;
	}
	
	public Response fetch(Request<Response> request) throws ApiCallException {
        try {
            FetchUrl.FetchUrlResponse resp = FetchUrl.fetchUrl(request.getMethod(), request.getURL(),
                    request.createHeaders(mActivity), request.createQueryDatas(mActivity, mGameId), request.createDatas(mActivity),
                    NetConsts.NETWORK_CONNECTION_TIMEOUT, NetConsts.NETWORK_SOCKET_TIMEOUT);
            Response response = request.parseResp(mActivity, resp);
            return response;
        } catch (FetchUrl.FetchUrlException e) {
            // Transport failures become ApiNetworkException with the fetch error code and no
            // message, so the error gets NO_ALERTER; an ApiCallException thrown by parseResp
            // passes through unchanged.
            throw new ApiCallException.ApiNetworkException(new ApiError(e.getCode(), null));
        }
	}
}
