/*
 * Implements BaseRequester on top of the core network FetchUrl client. execute maps methods 0 and
 * 1 to GET and POST, builds a UrlRequest with the body, and can attach an HTTP DNS resolution. It
 * then fetches and copies an accepted UrlResponse into a Response2. Exceptions raised on that path
 * are converted by toRequestException into a RequestException. DNS setup and mode switching go
 * through HttpDnsHelper with the shared static context.
 */
package com.netease.mcount.net;

import com.netease.mcount.net.HttpRequests.RequestException;
import com.netease.mcount.net.HttpRequests.Response2;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.HashMap;

public class UrlRequester extends BaseRequester {

    /**
     * UrlException codes 1 to 6 and 9 map to the BaseRequester constants with the same values. Any
     * other code, and any exception that is not a UrlException, becomes UNKNOWN_ERROR; for
     * example, a code of 7 or a RuntimeException.
     */
    private static RequestException toRequestException(Exception e) {
        if(e instanceof UrlException) {
            UrlException urlException = (UrlException)e;
            int errCode;
            switch(urlException.getCode()){
                case 3:
                    errCode = BaseRequester.SERVER_READ_ERROR;
                    break;
                case 2:
                    errCode = BaseRequester.SERVER_ERROR;
                    break;
                case 4:
                    errCode = BaseRequester.CLIENT_PROTOCOL_ERROR;
                    break;
                case 5:
                    errCode = BaseRequester.INVALID_REQ_METHOD_ERROR;
                    break;
                case 1:
                    errCode = BaseRequester.UNSUPPORTED_ENCODING_ERROR;
                    break;
                case 6:
                    errCode = BaseRequester.NO_PEER_CERT;
                    break;
                case 9:
                    errCode = BaseRequester.ILLEGAL_PARAM_ERROR;
                    break;
                default:
                    errCode = UNKNOWN_ERROR;
            }
            return new RequestException(errCode, urlException.getMsg());
        }
        return  new RequestException(UNKNOWN_ERROR, e.getMessage());
    }

    /**
     * Shares the content array and the headers map with the UrlResponse instead of copying them.
     */
    private static Response2 toResponse(UrlResponse resp) {
        Response2 response2 = new Response2();
        response2.code = resp.code;
        response2.content = resp.content;
        response2.headers = resp.headers;
        return response2;
    }

    @Override
    protected void initHttpDns(String appId) {
        HttpDnsHelper.initHttpDns(appContext, appId);
    }

    @Override
    public boolean switchDnsMode(String url) {
        return HttpDnsHelper.switchDnsMode(appContext, url);
    }

    @Override
    protected Response2 execute(int httpMethod, String url,
            HashMap<String, String> headers, byte[] body,
            int connectTimeout, int readTimeout, boolean httpDnsEnabled) throws RequestException {

        try {
            UrlMethod urlMethod;
            switch (httpMethod) {
                case 0:
                    urlMethod = UrlMethod.GET;
                    break;
                case 1:
                    urlMethod = UrlMethod.POST;
                    break;
                default:
                    // 不支持的请求方法，直接抛异常
                    throw new RequestException(BaseRequester.INVALID_REQ_METHOD_ERROR,
                            httpMethod + " is not a valid request method");
            }

            // addPostDataBytes gets the body from BaseRequester, which is null for GET and for a
            // POST without data.
            UrlRequest urlRequest = new UrlRequest(urlMethod, url, headers, null, null, connectTimeout, readTimeout).addPostDataBytes(body);
            if(httpDnsEnabled) {
                // The whole URL is handed to the resolver. A null result, as when HTTP DNS is
                // disabled, leaves the request without a resolution attached.
                ResolveDnsResult resolveDnsResult = HttpDnsHelper.resolveDns(url);
                if (resolveDnsResult != null) {
                    urlRequest.setResolveDnsResult(resolveDnsResult);
                }
            }

            UrlResponse resp = FetchUrl.fetchUrl(urlRequest);
            // Status 400 is returned as a normal response alongside OK codes, and the upload tasks
            // treat it as handled. Any other status throws.
            if(UrlResponse.isCodeOK(resp.code) || resp.code == 400) {
                return toResponse(resp);
            }
            throw new RequestException(BaseRequester.UNKNOWN_ERROR,"response code != 200 or 201");
        } catch(Exception e) {
            throw toRequestException(e);
        }
    }
}
