/*
 * Routes the first attempt of an item download to XyVodPlugin when the plugin accepts the
 * DownFile, and records that choice in task.pcdnBit. Requests in either retry state, or rejected
 * by the plugin, clear the PCDN flag and take the normal chain. Requests without a DownFile or an
 * ItemTask also take the normal chain, but leave the flag untouched.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.DownFile;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.task.ItemTask;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class XyVodInterceptor implements Interceptor {

	private final XyVodPlugin plugin = XyVodPlugin.getInstance();
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		
		DownFile downFile = request.tag(DownFile.class);
		
		ItemTask task = request.tag(ItemTask.class);
		
		if(downFile != null && task != null) {
			boolean retry = task.retry.inRetryState() || task.retry.inCeRetryState();
			
			if(!retry && plugin.shouldIntercept(downFile)) {
				task.pcdnBit.setPcdnCase(true);
				return plugin.intercept(chain, downFile);
			}
			
			task.pcdnBit.setPcdnCase(false);
		}
		
		return chain.proceed(chain.request());
	}

}
