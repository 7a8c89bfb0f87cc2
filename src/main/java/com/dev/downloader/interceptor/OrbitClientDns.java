/*
 * Resolves hostnames for the OkHttp client. When useRecord is set, lookup first returns any
 * non-empty SimpleReachRecord entry. Otherwise innerLookup runs on the shared executor, with the
 * wait bounded by timeout milliseconds. innerLookup prefers HttpDnsModel2 addresses over the
 * system resolver. A non-empty answer is kept in history as a fallback for later failures, and
 * when reach is true the addresses are reordered by Untitles.reachAndSorted. Subclasses adjust
 * behaviour through timeout, useHistory, useRecord and innerLookup.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.exception.DnsTimeoutException;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.SimpleReachRecord;
import com.dev.downloader.thread.CommonThreads;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OrbitClientDns implements Dns {

	/**
	 * The shared default instance. The constructor is protected so that subclasses can set their
	 * own flags.
	 */
	public static final OrbitClientDns instance = new OrbitClientDns();
	
	public static final String TAG = "OrbitClientDns";

	protected int timeout = 10 * 1000;
	
	protected boolean useHistory = true;
	
	protected boolean useRecord = true;
	
	private final ExecutorService executor = CommonThreads.getInstance().getExecutor();
	
	/**
	 * Holds the last non-empty result for each hostname. It is written inside executor tasks and
	 * read when innerLookup throws or returns null.
	 */
	private final HashMap<String, List<InetAddress>> history = new HashMap<>();

	protected OrbitClientDns() {
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	/**
	 * System lookups are timed and appended to DnsRecords. A failure there is logged and turned
	 * into an empty list, so this method does not throw, and lookup's history fallback does not
	 * apply to it.
	 */
	protected List<InetAddress> innerLookup(String hostname) throws Exception {
		
		Queue<InetAddress> localhosts = HttpDnsModel2.get(hostname);
		
		if (localhosts != null && !localhosts.isEmpty()) {
			return new ArrayList<>(localhosts);
		} else {
			try {

				long startTime = System.currentTimeMillis();
				List<InetAddress> okhttplisted = Dns.SYSTEM.lookup(hostname);
				long nwcost = System.currentTimeMillis() - startTime;
				DnsRecords.appendLocal(hostname, okhttplisted, nwcost);

				return okhttplisted;
			} catch (Throwable e) {
				e.printStackTrace();
				LogUtil.e(TAG, "" + e);

				return new ArrayList<>();
			}
		}
	}
	
	@Override
	public List<InetAddress> lookup(String hostname) throws UnknownHostException {
		return lookup(hostname, true);
	}
	
	public List<InetAddress> lookup(final String hostname, boolean reach) throws UnknownHostException {
		
		// A null or empty hostname returns an empty list without any lookup or record check.
		if(hostname == null || hostname.isEmpty())
			return new ArrayList<>(0);	
		
		List<InetAddress> result = null;
		
		if(useRecord) {
			
			result = SimpleReachRecord.getRecord(hostname);
			
			if (result != null && !result.isEmpty()) {
				
				LogUtil.i(TAG, "pick records");
				
				return result;
			}
		}
		
		Future<List<InetAddress>> future = executor.submit(new Callable<List<InetAddress>>() {
			@Override
			public List<InetAddress> call() throws Exception {
				Exception exception = null;
				List<InetAddress> result = null;
				try {
					result = innerLookup(hostname);
					if (!result.isEmpty() && useHistory) {
						history.put(hostname, result);
					}
				} catch (Exception e) {
					exception = e;
				}

				// History is used only when innerLookup threw or gave null. An empty but
				// successful result is returned as it is.
				if (result == null) {
					result = history.get(hostname);
				}

				// The exception is rethrown only when history has nothing either. It then reaches
				// lookup wrapped in an ExecutionException.
				if ((result == null || result.isEmpty()) && exception != null) {
					throw exception;
				}
				return result;
			}
		});
		
		try {
			// Waits at most timeout milliseconds, which is 10000 by default. The task is not
			// cancelled when the wait times out.
			result = future.get(timeout, TimeUnit.MILLISECONDS);
			
			if(reach && result != null) {
				if(!result.isEmpty()){
					long startTime = System.currentTimeMillis();
					List<InetAddress> choice = Untitles.reachAndSorted(result);
					long cost = System.currentTimeMillis() - startTime;
					LogUtil.i(TAG, "pick ip (" + hostname + ":" + choice.size() + ") consume: " + cost + "ms");
					result = choice;
				}
			}
			
			StringBuilder sb = new StringBuilder();
			
			for(InetAddress ip : result) {
				if(sb.length()>0)
					sb.append(",");
				sb.append(ip.getHostAddress());
			}
				
			LogUtil.i(TAG, "DNS result " + hostname + " : " + sb); 
		} catch (ExecutionException e) {
			// Only an UnknownHostException cause is rethrown. Other failures are printed, result
			// stays null, and an empty list is returned.
			Throwable cause = e.getCause();
			if (cause instanceof UnknownHostException) {
				throw (UnknownHostException) cause;
			}
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
			// A slow resolver shows up as DnsTimeoutException, and an interrupted wait as
			// UnknownHostException.
			throw new DnsTimeoutException(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new UnknownHostException(e.getMessage());
		}

		return result == null ? new ArrayList<InetAddress>(0) : result;
	}
	
}
