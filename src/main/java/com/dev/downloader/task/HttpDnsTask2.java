/*
 * Looks up a host's addresses through an HTTP DNS endpoint and stores them in HttpDnsModel2. The
 * constructor chooses the endpoint URL and reduces a full URL to its host. syncReqIfNecessary
 * sends a blocking request only when the cache holds no addresses for that host. request,
 * onResponse and internalSyncReq share exceptionMsg and httpDnsServIp, which syncReqIfNecessary
 * reads afterwards to append one failure record.
 */
package com.dev.downloader.task;

import android.text.TextUtils;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.HttpDnsFailure;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.RealConIpUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * resolves a domain through the httpdns service and caches the result
 **/
public class HttpDnsTask2 {

    private final BaseModel base;
    private final String toGetDomain;
    private String urlPrefix;
    private String httpDnsServIp;



    /**
     * Set by any failing step; onResponse failures leave internalSyncReq returning true, so a call
     * can succeed and still log a failure here.
     */
    private String exceptionMsg;

    public HttpDnsTask2(BaseModel base, String toGetDomain) {
        this.base = base;
        urlPrefix = Untitles.getUrl(base, "https://httpdns.example/v2/");
        String defaultDomain = Untitles.simpleGetHostFromUrl(urlPrefix);
        ConfigModel3 configModel = ConfigModel3.getInstance(this.base.projectid);

        // When the config's hostResolve map lacks the default endpoint host, the alternative
        // endpoint is used only if the map has an entry for its host.
        if (null != configModel && null != configModel.hostResolve &&
                !configModel.hostResolve.map.containsKey(defaultDomain)) {
            String tmpUrl = Untitles.getUrl(UniBaseUtil.isEB(), "https://httpdns.example/v2/");
            String tmpDomain = Untitles.simpleGetHostFromUrl(tmpUrl);
            if (configModel.hostResolve.map.containsKey(tmpDomain)) {
                urlPrefix = tmpUrl;
            }
        }


        // The "http" prefix also covers "https"; a URL is reduced to its host, so the cache key
        // and query are always a bare domain.
        if (toGetDomain.startsWith("http")) {
            HttpUrl url = HttpUrl.get(toGetDomain);
            this.toGetDomain = url.host();
        } else {
            this.toGetDomain = toGetDomain;
        }
    }

    public boolean syncReqIfNecessary() {
        boolean suc;
        // A cached non-empty address queue counts as success without any network call.
        Queue<InetAddress> addrsQueue = HttpDnsModel2.get(toGetDomain);
        if (null == addrsQueue || addrsQueue.isEmpty()) {
            suc = internalSyncReq();
        } else {
            suc = true;
        }
        if (!TextUtils.isEmpty(exceptionMsg)) {
            // Record format is endpoint host, server IP or "null", requested domain and filtered
            // message, joined by "#".
            HttpDnsFailure.getInstance().append(Untitles.simpleGetHostFromUrl(urlPrefix) + "#"
                        + (TextUtils.isEmpty(httpDnsServIp) ? "null" : httpDnsServIp) + "#" + toGetDomain + "#" + getFilteredExceptionMsg());
        }
        return suc;
    }

    private boolean internalSyncReq() {
        boolean suc;
        try {
            final long begin = System.currentTimeMillis();
            Call call = DownloadClient.getClient(base).newCall(request());
            Response response = call.execute();
            onResponse(call, response, begin);
            response.close();
            suc = true;
        } catch (IOException e) {
            LogUtil.w("syncReqIfNecessary", "" + e);
            suc = false;
            // An IOException from execute or from reading the body ends here and marks the lookup
            // failed.
            exceptionMsg = e.getMessage();
        }
        return suc;
    }

    private Request request() {
        String url = urlPrefix + "?domain=" + toGetDomain;
        Request request = new Request.Builder().url(url).get()
                .addHeader("AUTH-TOKEN", "YOUR_AUTH_TOKEN")
                .addHeader("AUTH-PROJECT", "YOUR_AUTH_PROJECT")
                .addHeader("X-NTES-PROJECT", base.projectid)
                .addHeader("X-NTES-SDK", "orbit")
                .build();
        // only header names are logged so the auth token stays out of the log
        LogUtil.i("HttpDnsTask2", "" + request.headers().names());
        return request;
    }

    private void onResponse(Call call, Response response, long begin) throws IOException {
        // Captured before the status check so the failure record can name the server even for HTTP
        // errors.
        httpDnsServIp = RealConIpUtil.get(call);

        if (response.isSuccessful()) {
            String string = response.body().string();
            LogUtil.i("HttpDnsTask2", "" + string);
            JSONObject result;
            try {
                result = new JSONObject(string);
                String domain = result.optString("domain");
                JSONArray addrs = result.optJSONArray("addrs");
                // Results are stored only when the reply echoes the requested domain and has at
                // least one address; otherwise the raw body goes into the message.
                if (domain != null && addrs != null && addrs.length() > 0 && TextUtils.equals(domain, toGetDomain)) {
                    String[] addrsString = new String[addrs.length()];
                    for (int i=0; i!=addrs.length(); ++i) {
                        addrsString[i] = addrs.optString(i);
                    }
                    HttpDnsModel2.update(toGetDomain, addrsString);
                    // The recorded duration includes the whole round trip since begin in
                    // internalSyncReq.
                    DnsRecords.appendHttpDns(toGetDomain, addrsString, System.currentTimeMillis() - begin);
                } else {
                    exceptionMsg = "result invalid: " + string;
                }
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
                exceptionMsg = e.getMessage();
            }
        } else {
            exceptionMsg = "http code " + response.code();
        }
    }

    private String getFilteredExceptionMsg() {
        String filtedMsg = null;
        if (TextUtils.isEmpty(exceptionMsg)) {
            filtedMsg = "null";
        } else if (exceptionMsg.startsWith("SSL handshake aborted")) {
            // Strips the "ssl=0x…: " pointer fragments so otherwise equal handshake errors produce
            // the same text.
            filtedMsg = exceptionMsg.replaceAll("ssl=0x[0-9a-fA-F]+: ", "");
        } else if (exceptionMsg.startsWith("failed to connect to") && exceptionMsg.contains("from")) {
            // Keeps only the text before "from", dropping the local-address part of connect
            // failures.
            filtedMsg = exceptionMsg.substring(0, exceptionMsg.indexOf("from"));
        } else {
            filtedMsg = exceptionMsg;
        }
        return filtedMsg;
    }
}
