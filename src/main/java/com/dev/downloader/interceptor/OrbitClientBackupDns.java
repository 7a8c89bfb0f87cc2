/*
 * Provides a fallback resolver that reuses OrbitClientDns.lookup with a 30-second timeout. It
 * prefers HttpDnsModel2 addresses and otherwise uses the system resolver with its first address
 * rotated to the end.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Dns;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 仅从HttpDnsModel2中获取IP地址，用于兜底
 */
public class OrbitClientBackupDns extends OrbitClientDns {
	
	private static final String TAG = OrbitClientBackupDns.class.getSimpleName();
	
	/**
	 * With useHistory and useRecord off, every lookup goes through innerLookup and never returns
	 * cached or recorded addresses.
	 */
	private OrbitClientBackupDns() {
		useHistory = false;
		useRecord = false;
		timeout = 30000;
	}
	
	private static OrbitClientBackupDns instance = null;
	
	public static OrbitClientBackupDns getInstance() {
		
		if(instance == null) {
			instance = new OrbitClientBackupDns();
		}
		
		return instance;
	}
	
	@Override
	protected List<InetAddress> innerLookup(String hostname) throws Exception {
		
		LogUtil.i(TAG, "innerLookup: " + hostname);
		
		List<InetAddress> addresses = new LinkedList<>();
		
		Queue<InetAddress> localhosts = HttpDnsModel2.get(hostname);
		
		if (localhosts != null && !localhosts.isEmpty()) {
			addresses.addAll(localhosts);
		} else {
			LogUtil.e(TAG, "no resolved ip address for [" + hostname + "]");

			List<InetAddress> okhttplisted = new LinkedList<>(Dns.SYSTEM.lookup(hostname));
			
			// This rotation makes another system address be tried first: [A, B, C] becomes [B, C,
			// A], and a single address stays as it is.
			okhttplisted.add(okhttplisted.remove(0));
			addresses.addAll(okhttplisted);
		}
		
		return addresses;
	}
	
}
