/*
 * Base for one HTTP call that builds a UrlRequest from subclass hooks, sends it through FetchUrl
 * and hands the response to the subclass parser. fetch calls prepareFetch first, then uses isJSON
 * to pick a JSON or form body. It attaches any DNS result and an optional signing handler. It
 * turns UrlException or UnsupportedEncodingException into an ApiNetworkException that carries
 * getNetWorkError.
 */
package com.netease.ntunisdk.core.model;

import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlException;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class Request<T> {

    /**
     * Stays null unless setResolveDnsResult is called, and is handed to the UrlRequest as it is.
     */
    protected ResolveDnsResult resolveDnsResult = null;

    public abstract HashMap<String, String> createHeaders();

    public ArrayList<KeyValuePair> createData() {
        return new ArrayList<>();
    }

    public JSONObject createJSONData() {
        return null;
    }

    public abstract ArrayList<KeyValuePair> createQueries();

    public abstract UrlMethod getMethod();

    public abstract String getUrl();

    public abstract T parseResponse(UrlResponse res);

    public abstract void prepareFetch();

    /**
     * Returns this for chaining, but the raw Request return type drops T, so a chained fetch()
     * returns Object.
     */
    public Request setResolveDnsResult(ResolveDnsResult result) {
        resolveDnsResult = result;
        return this;
    }

    protected UrlRequest.XSignHandler createXSignHandler() {
        return null;
    }

    public boolean isJSON() {
        return false;
    }

    public T fetch() {
        T result;
        try {
            // Runs before every other hook, so a subclass can set up the state that the builders
            // below read.
            prepareFetch();
            UrlRequest request;
            // Only one body builder is used per call; by default createJSONData returns null and
            // createData returns an empty list.
            if (isJSON()) {
                request = new UrlRequest(
                        getMethod(), getUrl(), createHeaders(),
                        createQueries(), createJSONData());
            } else {
                request = new UrlRequest(
                        getMethod(), getUrl(), createHeaders(),
                        createQueries(), createData());
            }
            request.setResolveDnsResult(resolveDnsResult);
            UrlRequest.XSignHandler handler = createXSignHandler();
            // With no handler the request goes out without handleXSign being called.
            if (handler != null) {
                request.handleXSign(handler);
            }
            UrlResponse res = FetchUrl.fetchUrl(request);
            result = parseResponse(res);
        } catch (UrlException | UnsupportedEncodingException e) {
            // Only these two exception types are converted; an ApiCallException from
            // parseResponse, or any other runtime exception, passes through unchanged.
            throw new ApiCallException.ApiNetworkException(getNetWorkError());
        }
        return result;
    }

    /**
     * Code 10004 with a null reason starts as NO_ALERTER, but the ApiNetworkException constructor
     * then switches it to DIALOG.
     */
    protected ApiError getNetWorkError() {
        return new ApiError(ApiError.ERR_NETWORK, null);
    }
}
