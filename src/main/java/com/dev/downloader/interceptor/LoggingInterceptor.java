/*
 * Marks the start time of GET requests for a tagged DownFile through TimeRecordUtil, then forwards
 * the request down the chain.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.exception.JvmOOMException;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.TimeRecordUtil;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class LoggingInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		
		DownFile downFile = request.tag(DownFile.class);
		
		boolean isget = TextUtils.equals(request.method(), "GET");
		
		if(downFile != null && isget) {
			TimeRecordUtil.mark(downFile);
		}
		
		try {
			return chain.proceed(request);
		} catch (Error e) {
			e.printStackTrace();
			throw new JvmOOMException(e.getMessage());
		}
	}

}
