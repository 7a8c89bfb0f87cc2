/*
 * Signs download requests through TokenGenerate when the DownFile's base model has a non-empty
 * urlVerify value and the plugin reports it is ready. Requests with a PcdnTag, or without a
 * DownFile, are sent unsigned.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.PcdnTag;
import com.dev.downloader.plugin.TokenGenerate;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class TokenAuthInterceptor implements Interceptor {

	private final TokenGenerate plugin = new TokenGenerate();
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		
		DownFile downFile = request.tag(DownFile.class);
		
		if(downFile != null && !TextUtils.isEmpty(downFile.base.urlVerify)
				&& plugin.ready() && request.tag(PcdnTag.class) == null) {
			// The request returned by generate replaces the original for every later interceptor.
			request = plugin.generate(request, downFile.base.urlVerify);
		}
		
		return chain.proceed(request);
	}
}
