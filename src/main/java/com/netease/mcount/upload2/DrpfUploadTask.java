/*
 * Posts pending logs as a JSON array to a URL given at construction. upload stores the list and
 * calls fetch. fetch skips sending when there are no logs, optionally gzips the array text, and
 * sends it through HttpRequests with the DNS retry. An OK status or 400 yields the body text. Any
 * other status, and any exception on the way, becomes an UploadException after being logged.
 */
package com.netease.mcount.upload2;

import com.netease.mcount.DRPFAgent;
import com.netease.mcount.net.HttpRequests;
import com.netease.mcount.net.HttpRequests.RequestException;
import com.netease.mcount.net.HttpRequests.Response2;
import com.netease.mcount.upload.PendingLog;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.CompressUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrpfUploadTask {

	private boolean gzipEnabled;
	private String url;
    private List<PendingLog> events;

	public DrpfUploadTask(String url) {
		this.url = url;
		// Read once per task from the DRPF agent config. It drives both the encoding header and
		// the compression in fetch.
		this.gzipEnabled = DRPFAgent.getInst().getConfig().compress;
	}
	
	/**
	 * Passes an existing UploadException through. Otherwise it wraps the RequestException
	 * description or the plain exception message.
	 */
	private UploadException toUploadException(Exception e) {
		if(e instanceof UploadException) {
			CommonUtil.log("DRPFTask: fetch resp failed: " + ((UploadException)e).getErrorMessage());
			return (UploadException)e;
		} else if(e instanceof RequestException) {
			CommonUtil.log("DRPFTask: fetch resp failed: " + ((RequestException)e).getDescription());
			return new UploadException(((RequestException)e).getDescription());
		} else {
			CommonUtil.log("DRPFTask: fetch resp failed: " + e.getMessage());
			return new UploadException(e.getMessage());
		}
	}
	
    private boolean isSuccessCode(int code) {
		return CommonUtil.isOkCode(code) || code == 400;
	}

	private HashMap<String, String> buildHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
     	headers.put("X-Content-Type", "application/list");
		if(gzipEnabled) {
			headers.put("X-Content-Encoding", "gzip");
		}
        CommonUtil.addCommonHeaders(headers);
		return headers;
	}

	protected JSONObject buildBody() {
		JSONObject params = new JSONObject();
		JSONArray logs = PendingLog.toJsonArray(this.events);
		if(logs.length()<1) {
			return params;
		}
		try {
			params.put("data", logs);
		} catch (JSONException e) {
			CommonUtil.logException(e);
		}
		return params;
	}

    public void upload(List<PendingLog> eventRecords) throws UploadException {
        events = eventRecords;
        this.fetch();
    }

    protected String fetch() throws UploadException {
		String iface = this.url;
		try {
			// buildBody omits "data" when the list yields no entries. A null here therefore means
			// nothing to send, and "ignore" is returned without a request.
			JSONArray logs = this.buildBody().optJSONArray("data");
			if(logs == null) {
				return "ignore";
			}

            HashMap<String,String> headers = this.buildHeaders();
            // Without gzip the JSONArray itself is passed, and BaseRequester sends its toString as
            // UTF-8 bytes.
            Object content = gzipEnabled ? CompressUtil.compress(logs.toString()) : logs;
			CommonUtil.log("DRPFTask: fetch: " + iface + "\n" + logs);
			Response2 resp  = HttpRequests.send(iface, headers, content, 30000, 30000);
			CommonUtil.log("DRPFTask: fetch resp: " + new String(resp.content));
			if(this.isSuccessCode(resp.code)) {
                return new String(resp.content);
			} else {
				String msg = String.format("code:%s, content:%s", resp.code, new String(resp.content));
				throw new UploadException(msg);
			}
		} catch(Exception e) {
			throw this.toUploadException(e);
		}
	}

}
