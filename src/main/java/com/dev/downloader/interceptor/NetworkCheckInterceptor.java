/*
 * Fails requests early with NoNetworkException when there is no connectivity. Requests tagged with
 * a String or a ConfigTask3 skip both checks. For an ItemTask, the task's BaseModel is passed to
 * the connectivity checks, and a wifi-only model must also have Wi-Fi. Untagged requests get only
 * the general check, with a null model.
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.task.ConfigTask3;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.ConnectivityUtil;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;

public class NetworkCheckInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		String identity = request.tag(String.class);
		ConfigTask3 task = request.tag(ConfigTask3.class);
		if (identity == null && task == null) {
			ItemTask itask = request.tag(ItemTask.class);
			BaseModel model = null;
			if(itask != null){
				model = itask.downFile.base;
			}
			if(!ConnectivityUtil.isNetworkAvailable(model)){
				throw new NoNetworkException("network unavailable");
			}
			if(itask != null){
				if (model.wifionly && !ConnectivityUtil.isWifiAvailable(model)){
					throw new NoNetworkException("network unavailable");
				}
			}
		}
		

		return chain.proceed(request);
	}

}
