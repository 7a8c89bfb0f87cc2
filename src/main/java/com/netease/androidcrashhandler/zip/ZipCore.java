/*
 * Does the zip and HTTP work of an upload for BaseZip. zip writes the given files as flat entries
 * named by file name. upload posts the zip and passes the status and body to the RequestCallback
 * given at construction.
 */
package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.net.RequestCallback;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class ZipCore {

	private RequestCallback mCallback;

	public ZipCore(RequestCallback callback) {
		mCallback = callback;
	}

	public boolean zip(List<File> files, File target) {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target))) {
			for (File file : files) {
				// Entries use only the file name, so two files with one name from different
				// folders raise a duplicate-entry error and zip returns false.
				zos.putNextEntry(new ZipEntry(file.getName()));
				copy(new FileInputStream(file), zos);
				zos.closeEntry();
			}
			return true;
		} catch (Exception e) {
			LogUtils.w("trace", "ZipCore [zip] " + e);
			return false;
		}
	}

	/**
	 * 以 application/zip 正文 POST 到上报地址, 类型、项目和 appkey 在查询串里; 返回 http 状态码(失败为 -1)
	 */
	public int upload(File zip, String type) {
		// Null when neither a url nor a host is set; the string work below then throws and the
		// upload reports -1.
		String url = InitProxy.getInstance().getUploadUrl();
		int code = -1;
		String content = "";
		try {
			JSONObject params = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson();
			url += (url.contains("?") ? "&" : "?") + "type=" + URLEncoder.encode(type, "UTF-8")
					+ "&project=" + URLEncoder.encode(params.optString("project"), "UTF-8")
					+ "&appkey=" + URLEncoder.encode(params.optString("appkey"), "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/zip");
			// copy closes the file stream; the request stream is closed on the next line.
			copy(new FileInputStream(zip), conn.getOutputStream());
			conn.getOutputStream().close();
			code = conn.getResponseCode();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Codes 400 and above are read from the error stream, which may be null; copy then
			// does nothing and the body is empty.
			copy(code < 400 ? conn.getInputStream() : conn.getErrorStream(), body);
			content = body.toString("UTF-8");
			conn.disconnect();
		} catch (Exception e) {
			LogUtils.w("trace", "ZipCore [upload] " + url + " " + e);
			// The code stays -1 unless getResponseCode had already returned, and the content
			// becomes the exception text.
			content = e.toString();
		}
		// The callback runs on every outcome, success or failure.
		mCallback.onResponse(code, content);
		return code;
	}

	private static void copy(InputStream is, OutputStream os) throws Exception {
		// A null stream is treated as empty.
		if (is == null) {
			return;
		}
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
		} finally {
			is.close();
		}
	}
}
