/*
 * Gate in front of HttpDnsAgent. Every method first asks CommonUtil.isDisabled, and when it is
 * true, returns null, false or nothing without touching HTTP DNS.
 */
package com.netease.mcount.net;

import android.content.Context;

import com.netease.mcount.util.CommonUtil;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.httpdns.HttpDnsKeyData;
import com.netease.ntunisdk.core.network.ResolveDnsResult;

public class HttpDnsHelper {

	/**
	 * A null result tells UrlRequester.execute to attach no resolution to the request.
	 */
	public static ResolveDnsResult resolveDns(String domain) {
		if (CommonUtil.isDisabled()) {
			return null;
		}
		return HttpDnsAgent.resolveDnsResult(domain);
	}

	public static void initHttpDns(Context context, String appId) {
		if (CommonUtil.isDisabled()) {
			CommonUtil.log("HttpDns is disabled !!!");
			return;
		}
		HttpDnsAgent.initHttpDns(context, appId);
	}

	public static void addKeyData(String domain, String dnsId, String dnsKey) {
		if (CommonUtil.isDisabled()) {
			return;
		}
		new HttpDnsKeyData(domain, dnsId, dnsKey);
	}

	/**
	 * A false result stops HttpRequests from making its second attempt.
	 */
	public static boolean switchDnsMode(Context context, String interfaceUrl) {
		if (CommonUtil.isDisabled()) {
			return false;
		}
		return HttpDnsAgent.switchDnsMode(context, interfaceUrl);
	}
}
