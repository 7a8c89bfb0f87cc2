/*
 * Holds one HTTP request's method, URL, headers, body and timeouts. The constructors turn form
 * parameters or a JSON object into a body string, add query parameters to the URL and keep a UTF-8
 * byte copy of the body next to the string. The body setters update both forms together.
 * handleXSign passes the headers, final URL and body text to a caller-supplied signer, so it
 * should run after the body is set.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UrlRequest {
	UrlMethod method;
	String url;
	HashMap<String, String> headers;
	ArrayList<KeyValuePair> params;
	String postDataString;
	byte[] postDataBytes;
	int connectTimeout;
	int socketTimeout;
	protected ResolveDnsResult resolveDnsResult = null;

	/**
	 * Post parameters are form-encoded as UTF-8; a null or empty list gives a null body. Default
	 * connect and socket timeouts are used.
	 */
	public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, ArrayList<KeyValuePair> params, ArrayList<KeyValuePair> postParams) throws UnsupportedEncodingException {
		this(method, url, headers, params, Utils.encodeQs(postParams, "UTF-8"), NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT);
	}

	public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, ArrayList<KeyValuePair> params, JSONObject postJson) {
		// A null JSON object gives a null body, not the text "null".
		this(method, url, headers, params, postJson != null ? postJson.toString() : null, NetConst.NETWORK_CONNECTION_TIMEOUT, NetConst.NETWORK_SOCKET_TIMEOUT);
	}

	public UrlRequest(UrlMethod method, String url, HashMap<String, String> headers, ArrayList<KeyValuePair> params, String postDataString, int connectTimeout, int socketTimeout) {
		this.method = method;
		this.headers = headers;
		this.params = params;

		// append query parameters to the url, keeping any existing query string
		if (this.params != null && !this.params.isEmpty()) {
			StringBuilder urlBuilder = new StringBuilder(url);
			String queryString = Utils.encodeQs(this.params);
			urlBuilder.append(url.contains("?") ? "&" : "?").append(queryString);
			url = urlBuilder.toString();
		}
		this.url = url;

		this.postDataString = postDataString;
		// An empty body string gives null bytes, so an empty body counts the same as no body.
		this.postDataBytes = stringToBytes(postDataString);

		this.connectTimeout = connectTimeout;
		this.socketTimeout = socketTimeout;
	}

	/**
	 * Returns null for null input or if UTF-8 cannot be used.
	 */
	private static String bytesToString(byte[] dataBytes) {
		if (dataBytes == null)
			return null;

		try {
			return new String(dataBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static byte[] stringToBytes(String originalString) {
		try {
			if (TextUtils.isEmpty(originalString))
				return null;

			return originalString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Replaces both forms so the signer sees the same text that is sent as bytes.
	 */
	public UrlRequest addPostDataBytes(byte[] postDataBytes) {
		this.postDataBytes = postDataBytes;
		this.postDataString = bytesToString(postDataBytes);
		return this;
	}

	public UrlRequest addPostDataString(String postDataString) {
		this.postDataString = postDataString;
		this.postDataBytes = stringToBytes(postDataString);
		return this;
	}

	public void handleXSign(XSignHandler xSignHandler) {
		// The signer gets the request's own headers map, so headers it adds stay on this request;
		// a null map is passed as null.
		if (xSignHandler != null) {
			xSignHandler.handleXSign(this.headers, this.url, this.postDataString);
		}
	}

	public UrlRequest setResolveDnsResult(ResolveDnsResult res) {
	    resolveDnsResult = res;
	    return this;
    }

	public interface XSignHandler {
		void handleXSign(HashMap<String, String> headers, String urlPathWithQs, String postDataString);
	}

	@Override
    public String toString() {
	    // Shows the DNS-resolved URL when one is set and not empty, otherwise the request URL.
	    String use_url = url;
	    if(resolveDnsResult != null && !(TextUtils.isEmpty(resolveDnsResult.url))) {
	        use_url = resolveDnsResult.url;
        }
	    return (this.method.methodName + " Url:" + use_url + "\nData:" + ((this.postDataBytes != null) ? new String(this.postDataBytes) : null));
    }
    
}
