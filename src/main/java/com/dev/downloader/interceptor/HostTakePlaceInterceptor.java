/*
 * Sends requests of downloads that use host config to a mirror host chosen by ConfigModel3.
 * pickIndex first updates the DownFile's mirror index using mirrorBit. pickHost then maps the
 * original host and that index to a mirror, and only the host and port of the URL are replaced.
 * With no DownFile, host, config or mirror, or with a negative index, the request proceeds
 * unchanged.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class HostTakePlaceInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		
		DownFile downFile = request.tag(DownFile.class);
		
		Response response = null;
		
		if(downFile != null) {
			if(DownloadTypeUtil.shouldUseHostConfig(downFile)) {
				
				String host = Untitles.simpleGetHostFromUrl(request.url().toString());
				
				if(!TextUtils.isEmpty(host)) {
					ConfigModel3 model = downFile.base.config;
					
					// A negative index turns mirroring off. It is checked again after pickIndex
					// because that call's result replaces the stored index.
					if(model!=null && downFile.getMirrorIndex() >= 0){ 
						downFile.setMirrorIndex(model.pickIndex(host, downFile.getMirrorIndex(), downFile.mirrorBit));
					}
					
					if(model!=null && downFile.getMirrorIndex() >= 0) {
						
						String mirror = model.pickHost(host, downFile.getMirrorIndex());
						
						if(!TextUtils.isEmpty(mirror))
							response = hostTakePlace(chain, request, host, mirror, model);
					}
				}
			}
		}
		
		if(response == null) {
			return chain.proceed(request);
		}
		
		return response;
	}
	
	private Response hostTakePlace(Chain chain, final Request request, 
			String host, final String mirror, final ConfigModel3 model) 
			throws IOException {

        return chain.proceed(rebuild(request, mirror));
	}
	
	/*
	 *	a mirror with more than one colon is left as is;
	 *	one colon separates host and port
	 */
	private Request rebuild(final Request request, final String mirror) {
		// "cdn.example:8080" sets the host to cdn.example and the port to 8080. A value with
		// several colons, such as "::1", returns the request unchanged.
		boolean hasPort = mirror.contains(":");
		
		boolean onlyOne = mirror.indexOf(":") == mirror.lastIndexOf(":");
		
		if(hasPort && !onlyOne) {
			return request;
		}
		
		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		
		// host() runs before the port is parsed. A non-numeric or missing port therefore throws
		// after the mirror host is set, so the request goes to that host on its original port, and
		// the error is logged.
		try {
			if(hasPort) {
				String[] parts = mirror.split(":");
				urlBuilder.host(parts[0]).port(Integer.parseInt(parts[1]));
			} else {
				urlBuilder.host(mirror);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtil.e("HostTakePlaceInterceptor", ""+e);
		}
		
		HttpUrl url = urlBuilder.build();
		
		return request.newBuilder().url(url).build();
	}
}
