/*
 * Runs an ApiRequest against a host. It builds the headers, adds the step's headers, sends the
 * query with the default retry and timeout policies, and lets the request parse the raw response.
 * A request failure triggers at most one retry, taken only when HttpDns switches its mode for the
 * host; otherwise the failure becomes an ApiException with code 10004.
 */
package com.netease.mpay.oversea;

import android.content.Context;

import com.netease.mpay.httpdns.HttpDns;

import java.util.ArrayList;

public class RequestExecutor<Response> {

    private Context activity;
    private String hostId;
    private ApiRequest3.ApiStep step;

    public RequestExecutor(Context activity, String hostId, ApiRequest3.ApiStep step) {
        this.activity = activity;
        this.hostId = hostId;
        this.step = step;
    }

    public Response execute(ApiRequest<Response> request) throws ApiException {
        return execute(request, true);
    }

    private Response execute(ApiRequest<Response> request, boolean canSwitch) throws ApiException {
        try {
            ArrayList<NameValue> kvHeaders = request.buildHeaders(activity);
            // Step headers are added only when the request built a header list and a step was
            // given.
            if (kvHeaders != null && step != null) {
                kvHeaders.addAll(step.headers);
            }

            HttpResponse raw = HttpRequestErrors.send(request.getPath(), request.getHostName(),
                    request.buildQuery(activity), request.resolveBaseUrl(activity, hostId),
                    kvHeaders, RequestDefaults.retryPolicy, RequestDefaults.timeoutPolicy);
            return request.parse(activity, raw);
        } catch (HttpRequestErrors.RequestException e) {
            // retry once the DNS mode could be switched for this host
            if (canSwitch && HttpDns.getInstance().switchHttpDnsMode(request.getHostName())) {
                // Passing canSwitch false prevents a second switch, so a request is sent at most
                // twice.
                return execute(request, false);
            }
            throw new ApiException.Failure(new ErrorInfo(10004, null));
        }
    }
}
