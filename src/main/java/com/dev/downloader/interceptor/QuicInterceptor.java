/*
 * Hands a request to the QuicH3 plugin when its DownFile's config enables that plugin and the
 * request carries no PcdnTag. Every other request proceeds through the normal chain.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.PcdnTag;
import com.dev.downloader.plugin.QuicH3;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class QuicInterceptor implements Interceptor {
	
	private final QuicH3 plugin = QuicH3.getInstance();
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		
		DownFile downFile = request.tag(DownFile.class);
		
		if(downFile != null && plugin.shouldIntercept(downFile.base.config)
				&& request.tag(PcdnTag.class) == null)
			return plugin.intercept(chain, downFile.base.config);
		
		// chain.request() is the same request read above, because nothing here changes it.
		return chain.proceed(chain.request());
	}
}
