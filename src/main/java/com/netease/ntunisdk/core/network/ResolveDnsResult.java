/*
 * Carries a URL that has been rewritten to an IP address, together with the original host, and
 * applies them to a connection. It sets the Host header and, for HTTPS, installs an SNI socket
 * factory and a hostname verifier. When the peer name equals the resolved IP, the verifier checks
 * the certificate against the original host instead.
 */
package com.netease.ntunisdk.core.network;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ResolveDnsResult {
    public boolean isHttps;
    public String url;
    public String host;
    public String ip;

    public ResolveDnsResult(boolean isHttps,String url,String host,String ip){
        this.isHttps = isHttps;
        this.url = url;
        this.host = host;
        this.ip = ip;
    }

    public void wrap(HttpURLConnection connection){
        connection.setRequestProperty(NetConst.HEADER_HOST,host);
        // The socket factory and verifier are installed only when the flag is set and the
        // connection really is HTTPS; plain HTTP gets just the Host header.
        if(isHttps && connection instanceof HttpsURLConnection){
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection)connection;
            httpsURLConnection.setSSLSocketFactory(new TLSSniSocketFactory(httpsURLConnection));
            httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    String dnsVal = null;
                    if(!TextUtils.isEmpty(ip)){
                        dnsVal = ip.split(":")[0];
                    }
                    // The URL now names the IP, so the certificate would not match it; in that
                    // case the default verifier checks against the original host, and any other
                    // name is checked as given.
                    if(TextUtils.equals(s,dnsVal)){
                        return verifier.verify(host,sslSession);
                    }
                    return verifier.verify(s,sslSession);
                }
            });
        }
    }
}
