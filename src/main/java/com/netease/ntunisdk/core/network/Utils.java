/*
 * Static helpers for the network code: encoding key-value lists as query strings, reading a stream
 * fully into bytes, checking the device clock against NTP time, and judging connectivity from
 * cached device network info.
 */
package com.netease.ntunisdk.core.network;

import android.content.Context;

import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class Utils {
	// local clock counts as correct if within 6 hours of NTP time
	static boolean isLocalDateCorrectAtStart() {
	    try {
	        Calendar instance = Calendar.getInstance();

	        // If the NTP request fails, local time is returned, so the difference is near zero and
	        // the check passes. Any other exception also returns true.
	        long ntpTimestamp = getNtpTimeOrLocal();

	        if (Math.abs(ntpTimestamp - instance.getTimeInMillis()) < 21600000) {
				return true;
			}
			return false;
	    } catch (Exception e) {
	        return true;
	    }
	}

	/**
	 * Reads 16 KB chunks until end of stream and does not close the stream, which stays with the
	 * caller.
	 */
	static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[16 * 1024];
		int num;
		while ((num = in.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, num);
		}

		out.flush();

		return out.toByteArray();
	}

	private static long getNtpTimeOrLocal() {
		try {
			SntpClient ntpClient = new SntpClient();
			return ntpClient.requestNtpTime();
		} catch (Exception e) {
			return Calendar.getInstance().getTimeInMillis();
		}
	}

	/**
	 * Returns null for a null or empty list, and also when UTF-8 encoding fails, since that
	 * exception is swallowed.
	 */
	public static String encodeQs(ArrayList<KeyValuePair> qp) {
		String qs = null;

		if ((qp != null) && (!qp.isEmpty())){
			try {
				qs = encodeQs(qp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return qs;
	}

	public static String encodeQs(ArrayList<KeyValuePair> qp,String qc) throws UnsupportedEncodingException {
		String qs = null;

		if ((qp != null) && (!qp.isEmpty())){
			StringBuilder proc_qs = new StringBuilder();
			
			for(int k = 0; k < qp.size(); k++){
				KeyValuePair nv = qp.get(k);
				
				// The separator is added before the null check, so [a=1, (null name), c=3] gives
				// "a=1&&c=3".
				if(k != 0){
					proc_qs.append("&");
				}
				
				if ((nv.getName() == null) || (nv.getValue() == null)) {
					continue;
				}

				// URLEncoder uses form encoding, so a space becomes "+".
				proc_qs.append(URLEncoder.encode(nv.getName(), qc));
				proc_qs.append("=");
				proc_qs.append(URLEncoder.encode(nv.getValue(), qc));
			}
			
			qs = proc_qs.toString();
		}
		
		return qs;
	}

	// local clock counts as correct if within 2 hours of NTP time
	public static boolean isLocalDateCorrectAtRequest() {
		try {
			Calendar instance = Calendar.getInstance();

			long ntpTimestamp = getNtpTimeOrLocal();

			// The window is 2 hours (7200000 ms), with the same fallback to local time as the
			// startup check.
			if (Math.abs(ntpTimestamp - instance.getTimeInMillis()) < 7200000) {
				return true;
			}

			return false;
		} catch (Exception e) {
		return true;
		}
	}

	public static boolean isNetConnected(Context context) {
        DeviceInfoCache.NetworkInfo networkInfo = DeviceInfoCache.getNetworkInfoJson();
        // With no cached network info the device is treated as connected, so callers go ahead with
        // the request.
        if(networkInfo == null) {
            return true;
        }
        return networkInfo.isAvailable && networkInfo.isConnected;
    }

}
