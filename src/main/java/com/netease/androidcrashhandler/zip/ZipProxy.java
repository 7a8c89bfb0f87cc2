/*
 * Queues uploads on one background thread and picks the BaseZip subclass by type:
 * BACKTRACE_SNAPSHOT, SNAPSHOT and JAVA_CRASH each get their own, and any other type goes to
 * FileZip.
 */
package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.CrashHunterCore;
import com.netease.androidcrashhandler.net.RequestCallback;
import com.netease.androidcrashhandler.util.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ZipProxy {

	private static ZipProxy sZipProxy = new ZipProxy();

	// 打包上传在一个后台线程里依次进行
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private ZipProxy() {}

	public static ZipProxy getInstance() {
		return sZipProxy;
	}

	public void zipAndUploadTypeFile(final String type, final String dir, final String uploadRoot) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// Each task gets its own ZipCore, whose callback passes the status and a JSON of
				// type and dir to CrashHunterCore.callbackToUser.
				ZipCore zipCore = new ZipCore(new RequestCallback() {
					@Override
					public void onResponse(int code, String content) {
						LogUtils.i("trace", "ZipProxy [zipAndUploadTypeFile] " + type + " code=" + code);
						try {
							CrashHunterCore.getInstance().callbackToUser(code, new JSONObject().put("type", type).put("dir", dir));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				BaseZip zip;
				// Matching is exact and case-sensitive.
				if ("BACKTRACE_SNAPSHOT".equals(type)) {
					zip = new BackTraceSnapShotZip(zipCore, dir);
				} else if ("SNAPSHOT".equals(type)) {
					zip = new GameFrozeZip(zipCore, dir);
				} else if ("JAVA_CRASH".equals(type)) {
					zip = new JavaCrashZip(zipCore, dir);
				} else {
					zip = new FileZip(zipCore, dir, type);
				}
				// The status returned here is dropped; results reach the user only through the
				// callback above.
				zip.zipAndUpload(uploadRoot);
			}
		});
	}
}
