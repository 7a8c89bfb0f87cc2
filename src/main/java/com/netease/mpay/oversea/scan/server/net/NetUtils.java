/*
 * Request helpers: URL-encoding a parameter list into a query string, draining a stream into
 * bytes, and comparing the device clock with NTP time. Each clock check returns false only when
 * the gap reaches its limit, six hours for the certificate check and two hours for the request
 * check. Any failure counts as a correct clock, because the NTP lookup falls back to local time.
 */
package com.netease.mpay.oversea.scan.server.net;

import com.netease.ntunisdk.core.network.SntpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class NetUtils {
	
	public static String encodeQs(ArrayList<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			// A null or empty list gives null rather than an empty string.
			return null;
		}
		try {
			return encodeQs(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	static String encodeQs(ArrayList<NameValuePair> params, String encoding) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair value = params.get(i);
			// The separator goes before every pair after the first, even one skipped below, so a
			// null pair leaves an empty segment, e.g. "a=1&&b=2".
			if (i != 0) {
				sb.append("&");
			}
			if (value.getName() != null && value.getValue() != null) {
				// URLEncoder uses form encoding, so a space becomes "+".
				sb.append(URLEncoder.encode(value.getName(), encoding));
				sb.append("=");
				sb.append(URLEncoder.encode(value.getValue(), encoding));
			}
		}
		return sb.toString();
	}

	static byte[] inputStreamToByteArray(InputStream is) throws IOException {
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Reads in 16 KB chunks until read returns -1; the stream is left open for the caller.
		final byte[] buffer = new byte[16384];

		while (true) {
			final int readCount = is.read(buffer, 0, buffer.length);
			if (readCount == -1) {
				break;
			}
			os.write(buffer, 0, readCount);
		}
		os.flush();
		return os.toByteArray();
	}

	static long getNetworkTime() {
        try {
            final SntpClient client = new SntpClient();
            // The client's result is returned as is; on any exception the local time is used, so
            // the checks below see no gap.
            return client.requestNtpTime();
        } catch (Exception e) {
            return Calendar.getInstance().getTimeInMillis();
        }
    }
	
	static boolean isLocalDateCorrectInCertificate() {
        boolean result = true;

        try {
        	Calendar current = Calendar.getInstance();
            long network = getNetworkTime();
            // 6 * 60 * 60 * 1000 = 21,600,000 ms; a gap of exactly six hours already counts as
            // wrong.
            if (Math.abs(network - current.getTimeInMillis()) >= 6 * 60 * 60 * 1000) {
                result = false;
            }
        } catch (Exception e) {
            result = true;
        }

        return result;
    }

	public static boolean isLocalDateCorrectAtRequest() {
        boolean result = true;

        try {
            Calendar current = Calendar.getInstance();
            long network = getNetworkTime();
            // 7,200,000 ms is two hours, so a clock three hours fast returns false.
            if (Math.abs(network - current.getTimeInMillis()) >= 2 * 60 * 60 * 1000) {
                result = false;
            }
        } catch (Exception e) {
            result = true;
        }

        return result;
    }
}
