/*
 * Keeps a list of message-server addresses fetched from a config URL and hands them out in turn.
 * setConfigUrl stores the URL and empties the list. queryAddressList then fetches on a new thread,
 * installs the result only when it holds at least one entry, and tells the listener whether it
 * did. Until a fetch succeeds, getWebSocketAddress returns null. The URL, the list and the index
 * are read and written under the instance lock.
 */
package com.ZenviVex;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebSocket addresses of the message server: the config URL (cmd "config-http") answers
 * {"address": ["host:port", ...]}; each connect takes the next one in turn.
 */
public class AddressManager {

	public interface AddressListener {
		void onGetAddress(boolean isSuccess);
	}

	/**
	 * Called on the fetch thread, not on the caller's thread, with true only when at least one
	 * address was parsed.
	 */
	private AddressListener mListener;
	private String mConfigUrl;
	private List<String> mAddressList = new ArrayList<String>();
	/**
	 * Never reset when the list is replaced; the modulo in getWebSocketAddress keeps it in range.
	 * With 3 addresses, successive calls take indexes 0, 1, 2, 0.
	 */
	private int mIndex = 0;

	public void setAddressListener(AddressListener listener) {
		mListener = listener;
	}

	public synchronized void setConfigUrl(String url) {
		mConfigUrl = url;
		mAddressList.clear();
	}

	public synchronized boolean addressListEmpty() {
		return mAddressList.isEmpty();
	}

	public void queryAddressList() {
		final String configUrl;
		// The URL is copied under the lock so that a concurrent setConfigUrl does not change it
		// partway through the request.
		synchronized (this) {
			configUrl = mConfigUrl;
		}
		new Thread() {
			@Override
			public void run() {
				List<String> list = new ArrayList<String>();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(configUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder body = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						body.append(line);
					}
					reader.close();
					JSONArray arr = new JSONObject(body.toString()).getJSONArray("address");
					for (int i = 0; i < arr.length(); i++) {
						list.add(arr.getString(i));
					}
				} catch (Exception e) {
					Log.e("[ZenviVex]", "queryAddressList " + configUrl + ": " + e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				synchronized (AddressManager.this) {
					// An empty result never replaces the current list, so one failed refresh does
					// not leave getWebSocketAddress returning null.
					if (!list.isEmpty()) {
						mAddressList = list;
					}
				}
				if (mListener != null) {
					mListener.onGetAddress(!list.isEmpty());
				}
			}
		}.start();
	}

	public synchronized String getWebSocketAddress() {
		if (mAddressList.isEmpty()) {
			return null;
		}
		return mAddressList.get(mIndex++ % mAddressList.size());
	}
}
