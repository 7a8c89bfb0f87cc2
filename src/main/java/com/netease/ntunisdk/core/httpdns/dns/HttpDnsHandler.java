/*
 * Asks the HTTP DNS service for the addresses of one domain. It sends a GET with auth headers and
 * a domain parameter to the anycast IP, while ResolveDnsResult carries the service host name. The
 * JSON reply becomes a HostAddressResponse that keeps IPv4-shaped addresses only. A reply is
 * rejected if it names another domain. The addresses are shuffled, and any failure yields null.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import android.text.TextUtils;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDnsHandler {
    final static class HostAddressResponse {
        String domain;
        int ttl;
        ArrayList<String> addresses;

        private HostAddressResponse(String response) throws JSONException {
            try {
                // A top-level value that is not an object raises ClassCastException, which is
                // rethrown as JSONException.
                JSONObject jObject = (JSONObject)new JSONTokener(response).nextValue();
                domain = jObject.optString("domain");
                ttl = jObject.optInt("ttl");

                addresses = new ArrayList<String>();
                JSONArray addrs = jObject.optJSONArray("addrs");
                // A missing "addrs" array leaves addrs null. The resulting exception is caught
                // below and rethrown as JSONException.
                for (int i=0;i<addrs.length();i++) {
                    String addr = addrs.getString(i);
                    if (!TextUtils.isEmpty(addr)) {
                        // 只保留含三个点的地址 (IPv4)
                        int dotCount = addr.replaceAll("\\d", "").length();
                        if (3 == dotCount) {
                            addresses.add(addr);
                        }
                    }
                }
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            } catch (Exception e) {
                throw new JSONException(e.getMessage());
            }
        }
    }

    public HostAddressResponse fetchHostAddress(String anycastIp, String project, String authToken, String key) {
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("AUTH-PROJECT", project);
            headers.put("AUTH-TOKEN", authToken);

            ArrayList<KeyValuePair> params = new ArrayList<KeyValuePair>();
            params.add(new KeyValuePair("domain", key));

            String url = "https://" + anycastIp + "/v2";
            UrlRequest request = new UrlRequest(UrlMethod.GET, url, headers, params, null, Consts.HTTP_DNS_PARSE_SOCKET, Consts.HTTP_DNS_PARSE_CONNECTION);
            // Marks the request as HTTPS and supplies the service host name with the anycast IP.
            ResolveDnsResult dnsResult = new ResolveDnsResult(true, null, Consts.DNS_SERVICE_HOST, anycastIp);

            UrlResponse response = FetchUrl.fetchUrl(request.setResolveDnsResult(dnsResult));
            HostAddressResponse entry = new HostAddressResponse(new String(response.content));
            // A reply with an empty domain is accepted, and a reply naming a different domain is
            // rejected.
            if (entry.addresses != null && entry.addresses.size() > 0 && (TextUtils.isEmpty(entry.domain) || TextUtils.equals(key, entry.domain))) {
                Logging.detail("======>>> HttpDnsResponse : " + entry.addresses);
                // Shuffling lets the first address tried vary between fetches.
                Collections.shuffle(entry.addresses);
                return entry;
            } else {
                return null;
            }
        } catch (JSONException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return null;
    }
}
