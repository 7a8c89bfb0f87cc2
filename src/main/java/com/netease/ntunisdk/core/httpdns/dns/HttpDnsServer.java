/*
 * Fetches the list of anycast server IPs from the entry URL. The response body is Base64 text
 * holding JSON, and only its "oversea" array is read. One address is picked at random, and any
 * network or parse failure gives null, so the caller keeps its current anycast IP.
 */
package com.netease.ntunisdk.core.httpdns.dns;

import com.netease.ntunisdk.core.httpdns.Consts;
import com.netease.ntunisdk.core.httpdns.widget.Logging;
import com.netease.ntunisdk.core.network.FetchUrl;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlRequest;
import com.netease.ntunisdk.core.network.UrlResponse;
import com.netease.ntunisdk.core.security.Base64;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsServer {
    final static class AnycastResponse {
        private final String mainlandKey = "mainland";
        private final String overseaKey = "oversea";
        List<String> addresses;

        public AnycastResponse(String dataString) throws JSONException {
            // getJSONArray throws when the "oversea" key is missing, and fetchAnycastIp logs that
            // and returns null.
            JSONObject dataJson = new JSONObject(new String(Base64.decode(dataString, 0)));
            JSONArray overseaArr = dataJson.getJSONArray(overseaKey);
            addresses = new ArrayList<String>(overseaArr.length());
            for (int i = 0; i < overseaArr.length(); i++) {
                addresses.add(overseaArr.getString(i));
            }
        }
    }

    public String fetchAnycastIp(String url) {
        try {
            UrlRequest request = new UrlRequest(UrlMethod.GET, url, null, null, null, Consts.HTTP_DNS_PARSE_SOCKET, Consts.HTTP_DNS_PARSE_CONNECTION);
            UrlResponse response = FetchUrl.fetchUrl(request);
            AnycastResponse dns = new AnycastResponse(new String(response.content));
            if (dns.addresses != null && dns.addresses.size() > 0) {
                // nextInt(size) gives 0 to size-1. For example, with three addresses the index is
                // 0, 1 or 2.
                int idx = new Random().nextInt(dns.addresses.size());
                return dns.addresses.get(idx);
            }
        } catch (JSONException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return null;
    }
}
