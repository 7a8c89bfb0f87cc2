/*
 * Uploads a batch of client log events as signed JSON to the clientlog_batch path. upload stores
 * the events and runs execute. execute skips the request and returns an empty JSON object when the
 * game id or the log key property is missing. For the POST used here, it builds the body from the
 * events, signs it with the log key into a header, optionally gzips it, and sends it through
 * HttpRequests with retry. Failures, including a non-OK HTTP status or a JSON code other than 200
 * or 400, reach the caller as UploadException.
 */
package com.netease.mcount.upload2;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.ClientLogAgent;
import com.netease.mcount.clientlog.TransactionState;
import com.netease.mcount.event.EventRecord;
import com.netease.mcount.net.HttpRequests;
import com.netease.mcount.net.HttpRequests.RequestException;
import com.netease.mcount.net.HttpRequests.Response2;
import com.netease.mcount.net.RequestBuilder;
import com.netease.mcount.request.BaseRequest;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.CompressUtil;

import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientLogUploadTask extends BaseRequest {

	private final boolean gzipEnabled;
	private final String gameId;
	private final String logKey;
    private List<EventRecord> events;

	public ClientLogUploadTask(Context appContext, String appKey, String appSecret) {
		super(appContext, appKey, appSecret);
		gameId = ClientLogAgent.getInst().getPropStr("JF_GAMEID");
		logKey = ClientLogAgent.getInst().getPropStr("JF_LOG_KEY");
		// Read once at construction. It decides both the gzip header and whether the body is
		// compressed, so the two stay in step.
		gzipEnabled = config.loadConfig(appContext).compress;
	}
	
	private HashMap<String, String> buildHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Accept", "application/json");
		if (gzipEnabled) {
			headers.put("X-Content-Encoding", "gzip");
		}
		CommonUtil.addCommonHeaders(headers);
		return headers;
	}

	@Override
	protected String getPath() {
		// Always yields "/client/sdk/clientlog_batch".
		return String.format("/%s/sdk/clientlog_batch", "client");
	}

    public void upload(List<EventRecord> eventRecords) throws UploadException {
        events = eventRecords;
        this.execute();
    }

	@Override
	protected int getMethod() {
		return 1;
	}

	@Override
	protected JSONObject getBody() {
		JSONObject params = new JSONObject();
		// With no events the body is an empty object, so the request still goes out as "{}".
		JSONArray events = EventRecord.toJsonArray(this.events, config);
		if(events.length()<1) {
			return params;
		}
		try {
			CommonUtil.logRequest(this.appKey, this.appSecret, "postEvents : size = " + events.length()
					+ "; events = " + events);
			params.put("gameid", this.gameId);
			params.put("data", events);
		} catch (JSONException e) {
			CommonUtil.logException(e);
		}
		return params;
	}

	/**
	 * SneakyThrows lets the checked UploadException escape an override whose signature declares
	 * none.
	 */
	@SneakyThrows
	@Override
	protected JSONObject execute() {
		
		if(TextUtils.isEmpty(this.gameId) || TextUtils.isEmpty(this.logKey)) {
			CommonUtil.logRequest(this.appKey, this.appSecret, "mGameId or mJfLogKey is isEmpty, ignore this request.");
			return new JSONObject();
		}
		
		// The base URL is whatever getTransactionId returns, with the path appended.
		String url = TransactionState.getInstance().getTransactionId() + this.getPath();
		try {
			Response2 resp;
			if(this.getMethod()==0) {
				CommonUtil.logRequest(this.appKey, this.appSecret, "fetch: " + url);
				RequestBuilder builder = new RequestBuilder(this.getMethod(), url, null, this.getParams());
				builder.setConnectTimeout(30000).setReadTimeout(30000);
				resp = HttpRequests.send(builder);
			} else {
				String body = this.getBody().toString();
				HashMap<String, String> headers = this.buildHeaders();
				// The signature is computed over the uncompressed JSON text, before gzip is
				// applied.
				String sign = CommonUtil.sign(this.logKey, body);
				headers.put("Gas3-Clientlog-Signature", sign);
				CommonUtil.logRequest(this.appKey, this.appSecret, "fetch: " + url + "\n" + body);
				resp = HttpRequests.send(url, headers,
						gzipEnabled ? CompressUtil.compress(body) : body,
						30000, 30000);
			}
			CommonUtil.logRequest(this.appKey, this.appSecret, "fetch resp: " + new String(resp.content));
			if(CommonUtil.isOkCode(resp.code)) {
				JSONObject json = new JSONObject(new String(resp.content));
				int code = json.getInt("code");
				// A JSON code of 400 is returned like 200 instead of raising an UploadException.
				if (code == 200 || code == 400) {
					return json;
				} else {
					String status = json.optString("status");
					throw new UploadException(String.format("code:%s, status:%s", code, status));
				}
			} else {
				throw new UploadException();
			}
			
		} catch (UploadException e) {
			// Rethrown unchanged so the catch-all below does not rewrap it. A RequestException
			// contributes its description instead.
			throw e;
		} catch (RequestException e) {
			throw new UploadException(e.getDescription());
		} catch (Exception e) {
			throw new UploadException(e.getMessage());
		}
	}

}
