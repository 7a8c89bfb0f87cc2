/*
 * Watches item-download responses for redirect codes 300 to 303 and makes sure HttpDnsModel2 has
 * an entry for the redirect target's host. The Location header is resolved against the request
 * URL, so a relative redirect yields the original host. The response itself is returned unchanged
 * in every case.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.task.HttpDnsTask2;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.HttpUrl;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class ExtraHttpDnsInterceptor implements Interceptor {
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		
		ItemTask task = request.tag(ItemTask.class);
		
		Response response = chain.proceed(request);
		
		int code = response.code();
		
		if(code>=300 && code<=303) {
			if(task != null) {
				String location = response.header("Location");
				HttpUrl url = location != null ? request.url().resolve(location) : null;
				if(url != null) {
					String host = url.host();
					
					// HttpDnsTask2 runs only when nothing is stored for the host yet, using the
					// task's BaseModel.
					if(HttpDnsModel2.get(host) == null) {
						LogUtil.i("Redirect", code + ": " + host);
						new HttpDnsTask2(task.downFile.base, host).syncReqIfNecessary();
					}
				}
			}
		}
		
		return response;
	}

}
