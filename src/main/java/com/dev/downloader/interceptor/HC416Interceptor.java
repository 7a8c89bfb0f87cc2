/*
 * Short-circuits GET requests for item tasks whose recorded byte range starts one past its end,
 * returning a local empty 206 instead of going to the network. It reads task.range in the
 * "[first-last]" or "[first-]" form that HeaderInterceptor writes. Any other range, or none, goes
 * through the normal chain.
 */
package com.dev.downloader.interceptor;

import android.text.TextUtils;

import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Protocol;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okhttp3.internal.Util;

import java.io.IOException;

/*
 * 	Answers with an empty 206 when the requested range starts right past
 *  its end, instead of sending a request that would get a 416
 */
public class HC416Interceptor implements Interceptor {
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		
		boolean isget = request.method().equalsIgnoreCase("GET");
		
		ItemTask task = request.tag(ItemTask.class);
		
		Response response = null;
		
		if(isget && task != null) {
			// Only a bracketed value longer than two characters is parsed, so "[]" and unbracketed
			// text pass straight through.
			if(!TextUtils.isEmpty(task.range) && task.range.length()>2 &&
					task.range.startsWith("[") && task.range.endsWith("]")) {
				try {
					// "[100-]" splits into the single element "100", because split drops trailing
					// empty strings, so last falls back to size minus one. With a size of 100,
					// last is 99 and first equals last + 1, which gives the empty 206. "[0-99]"
					// gives first 0 and last 99, and the request proceeds.
					String[] fl = task.range.substring(1, task.range.length()-1).split("-");
					long first = Long.parseLong(fl[0]);
					long last = 0;
					if(2 <= fl.length) {
						last = Long.parseLong(fl[1]);
					} else {
						last = task.downFile.size() - 1L;
					}
					
					// last > 0 stops a zero-size or single-byte file from matching, since last
					// would then be 0 or below.
					if(last > 0 && first == last+1) {
						
						response = new Response.Builder()
							    .request(request)
							    .addHeader("content-length", "0")
							    .protocol(Protocol.HTTP_1_1)
							    .code(206)
							    .message("To avoid 416")
							    .body(Util.EMPTY_RESPONSE)
							    .sentRequestAtMillis(-1L)
							    .receivedResponseAtMillis(System.currentTimeMillis())
							    .build();
					}
				} catch (Exception e) {
					// A non-numeric bound is logged, and the request proceeds to the network as
					// usual.
					LogUtil.e("HC416Interceptor", ""+e);
				}
			}
		}
		
		if(response == null) {
			return chain.proceed(request);
		}
		
		return response;
	}
}
