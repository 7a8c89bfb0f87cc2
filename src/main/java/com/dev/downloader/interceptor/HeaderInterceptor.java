/*
 * Sets the Version.UA User-Agent on every request. When a request is tagged with both a DownFile
 * and an ItemTask, it also adds orbit ID, encoding, custom and Range headers. header() replaces
 * any earlier value with the same name, so the order matters. Custom headers from base.headers
 * override the Accept-Encoding chosen above, a computed Range overrides a custom Range, and the
 * QUIC step removes Accept-Encoding after everything else. The Range start and end are also stored
 * in task.range as "[start-end]".
 */
package com.dev.downloader.interceptor;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Version;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.plugin.QuicH3;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.CacheControl;
import com.netease.ntunisdk.okhttp3.Interceptor;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.util.Iterator;

public class HeaderInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		
		Request request = chain.request();
		
		Request.Builder builder = request.newBuilder();
		
		builder.header("User-Agent", Version.UA);
		
		ItemTask task = request.tag(ItemTask.class);
		
		DownFile downFile = request.tag(DownFile.class);
		
		boolean appendHeader = false;
		
		if(downFile != null&&task != null) {
			
			// The orbit ID is set only while the weakly or softly held group is still present.
			if(task.groupRef.get() != null) {
				
				builder.header("X-Ntes-Orbit-ID", task.groupRef.get().orbitId.value());
			}
			
			boolean declare = DownloadTypeUtil.shouldContinueFromBreakPoint(downFile);
			
			boolean needSlice = DownloadTypeUtil.shouldFirstLast(downFile);
			
			boolean isget = request.method().equalsIgnoreCase("GET");
			
			// Range offsets refer to the encoded body, so HEAD, resumed, sliced and
			// identity-configured requests ask for uncompressed bytes.
			if(request.method().equalsIgnoreCase("HEAD") || 
					needSlice || declare || downFile.base.acceptIdentity()) {
				
				builder.header("Accept-Encoding", "identity");
			}
			
			if(downFile.isOtherType() || downFile.isPatchType()) {
				
				if(downFile.base.noAcceptEncodingType()) {
					builder.header("Accept-Encoding", "identity");
				}
				
			}
			
			if(downFile.base.headers != null) {

				appendHeader = true;
				
				Iterator<String> keys = downFile.base.headers.keys();
				
				while(keys.hasNext()) {
					String key = keys.next();
					builder.header(key, String.valueOf(downFile.base.headers.opt(key)));
				}
			}
			
			// A parent multi-range request sends its prepared multiRange list as it is and leaves
			// task.range untouched.
			if(MultiRangeState.Parent == task.multiRangeState && task.multiRange!=null) {
				builder.header("Range", "bytes="+task.multiRange);
			} else {
				if(isget && (declare || needSlice)){
					long scope = 0;
					String last = "";
					
					// Resuming with 500 bytes on disk plus a slice with first=1000 and last=2000
					// gives "bytes=1500-1999". Resuming alone gives "bytes=500-", whose end is
					// open.
					if(declare)
						scope += downFile.tmpFileLength();
					
					if(needSlice) {
						scope += downFile.first;
						last = (downFile.last - 1) + "";
					}
					
					task.range = "[" + scope + "-" + last + "]";
					
					builder.header("Range", "bytes=" + scope + "-" + last);
				}
			}

			if(downFile.isListType())
				builder.cacheControl(CacheControl.FORCE_NETWORK);
			
			// QUIC requests go without Accept-Encoding
			if(QuicH3.getInstance().shouldIntercept(downFile.base.config)) {
				builder.removeHeader("Accept-Encoding");
				LogUtil.i("CustomHeaders", "QuicH3 removed Accept-Encoding header");
			}
		}

		Request rebuildRequest = builder.build();
		
		// The full header set is logged only when custom headers were applied.
		if(appendHeader) {
			LogUtil.i("CustomHeaders", "" + rebuildRequest.headers());
		}
		
		return chain.proceed(rebuildRequest);
	}

}
