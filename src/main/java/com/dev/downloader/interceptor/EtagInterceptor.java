/*
 * Adds an If-None-Match header to list-type downloads that are not being renewed, so the server
 * can report that the list it holds has not changed. The header is added only when matchLocalEtag,
 * called with the full request URL, leaves a non-empty etag on the DownFile.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.model.DownFile;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class EtagInterceptor implements Interceptor {
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		
		DownFile downFile = request.tag(DownFile.class);
		
		if(downFile != null && downFile.isListType()){
			
			if(!downFile.base.isrenew) {
				downFile.matchLocalEtag(request.url().toString());
				
				if(!TextUtils.isEmpty(downFile.etag)) {
					Request.Builder builder = request.newBuilder();
					builder.addHeader("If-None-Match", downFile.etag);
					request = builder.build();
				}
			}	
		}
		
		return chain.proceed(request);
	}

}
