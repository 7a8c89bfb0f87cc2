/*
 * Builds the JSON statistics reports for one group download task. newInstance links every item
 * task back to the report, registers the orbit id with OkEventListener and totals the planned
 * files and bytes. getJson2Post picks a Start, End, Ing or AppendCancel body. All four bodies
 * begin with the start fields, and the last three add DNS, HTTP code, size, cost, speed and rate
 * data. Counters from appended or batch tasks no longer in the live collection are carried in the
 * cached fields until resetOnAppendCancel clears them. saveSelf and eraseSelf keep a Base64 copy
 * of the in-progress report in SpUtil under the orbit id.
 */
package com.dev.downloader.model;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.HashUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportInfo {
    private static final String TAG = ReportInfo.class.getSimpleName();
    
    /**
     * getDefaultUrl returns this constant unchanged when groupTask is null, and otherwise passes
     * it to Untitles.getUrl with the task's oversea flag.
     */
    private static final String REPORT_URL = "https://impression-report.example/live";
    /**
     * saveSelf and eraseSelf store the comma-joined set of orbit ids with a saved report under
     * this key, built by idToString and read back by idToSet.
     */
    public static final String KEY_STORE_IDS = "store_report_ids";
    public static final long PERIOD_UPDATE_DELAY = 30000L;
    
    /**
     * Copied unchanged into every report body by getStartJsonObj. This class assigns none of them
     * except the empty-string defaults of network and network_isp.
     */
    public String mobile_type, 		mobile_brand,
        			mobile_manufacturer,
        			os_name, 			timezone,
        			areazone, 			network = "",
        			network_isp = "", 		os_ver;
    
    public GroupTask groupTask;
    
    public String url;
    public String transid, 		udid,
    			  orbit_id, 	unisdk_ver = "",
    			  udt_ver, 		app_channel = "",
    			  project, 		dl_type,
    			  dl_params_type;
    public int    dl_files;
    public long   dl_sizes;
    
    /**
     * status stays -1 until set from outside. The End report turns a remaining -1 into 0, and the
     * Start body always sends -1 whatever this field holds.
     */
    public short  testlog,		status = -1,
    			  network_lost = 0,
    			  network_switch = 0,
    			  app_switch = 0,
    			  dl_retry = 0;
    
    /**
     * Unix seconds of the first report. Zero means not yet set, and markStartIf fills it only
     * once.
     */
    private long  dl_begin_time = 0L;
    
    public String bundleid;
    public String appExtPath;
    
    public boolean is_mumu;

    public int  localCheckTime = 0, 
                localCheckCnt  = 0;
    
    public int appendSegmentTime = 0;
    
    /**
     * Files, sizes and bytes from tasks already appended or batched. getIngJsonObj adds the live
     * tasks' values on top of these, and resetOnAppendCancel zeroes them.
     */
    public int cachedDlFiles = 0;
    public long cachedDlSizes = 0;
    public long cachedBytesTransfer = 0, cachedBytesTotal = 0;
    /**
     * getIngJsonObj never appends live tasks to this record. It builds a new RtHttpCodeRecordInfo
     * from it and appends the live tasks to that one.
     */
    public RtHttpCodeRecordInfo record = new RtHttpCodeRecordInfo();
    
    private ReportCostTimeModel costTimeModel;
    
    public CdnStatistics cdnStatistics = new CdnStatistics();
    
    /**
     * Filled only by the two collect overloads. Its counts and sizes reach dl_job_files and
     * dl_job_sizes.
     */
    private final PCDNInfo pcdnInfo = new PCDNInfo();
    
    public enum State {
    	Start, 
    	End, 
    	Ing,
    	AppendCancel
    }
    
    /**
     * Instances come only from newInstance, which links the task, its items and the cost model.
     */
    private ReportInfo() {}
    
    /**
     * Creates the report for a group task, and every item task's groupReport then points at it.
     * dl_params_type is reported as given.
     */
    public static ReportInfo newInstance(GroupTask groupTask, String dl_params_type) {
    	ReportInfo info = new ReportInfo();
    	BaseModel baseModel = groupTask.base;
    	info.groupTask = groupTask;
    	
    	// The orbit id is registered before any report is built so that connect_cost can be read
    	// later; only the End report unregisters it.
    	info.orbit_id = groupTask.orbitId.value();
    	//registe okhttp listener
    	OkEventListener.getInstance().register(info.orbit_id);
    	
    	info.project = baseModel.projectid;
    	info.dl_params_type = dl_params_type;
    	info.dl_type = baseModel.type.value;
    	info.dl_sizes = 0;
    	// In batch mode the counts come from the base totals. Otherwise they are summed from the
    	// tasks: two tasks of 100 and 250 bytes give dl_files 2 and dl_sizes 350.
    	if(baseModel.withBatch) {
    		info.dl_files = groupTask.base.dltCount;
    		
    		info.dl_sizes = groupTask.base.dltSize;
    		// 批次下任务的上报信息
    		for(ItemTask t : groupTask.itemTasks) {
    			t.groupReport = info;
    		}
    	}
    	else {
    		// A null task list leaves dl_files and dl_sizes at 0.
    		if(groupTask.itemTasks != null) {
    			info.dl_files = groupTask.itemTasks.size();
	    		for(ItemTask t : groupTask.itemTasks) {
	    			info.dl_sizes += t.downFile.size();
	    			t.groupReport = info;
	    		}
    		}
    		else {
    			info.dl_files = 0;
    		}
    	}
    	
    	// 1 when DownloadManager debug is open, else 0.
    	info.testlog = (short)(DownloadManager.debugOpen() ? 1 : 0);
    	// Created after the fields above are set, because it is given this instance.
    	info.costTimeModel = new ReportCostTimeModel(info);
    	
    	UniBaseUtil.setOnStart(info);
    	
    	return info;
    }
    
    /**
     * 补报需求, 增加单文件统计
     */
    public void appendOne(ItemTask t) {
    	// Adds one task to the cached totals. bytesTotal counts only when the task's state is 0,
    	// while bytesTransfer always counts.
    	if(t == null) return;
    	
    	++cachedDlFiles;
    	cachedDlSizes += t.downFile.size();
    	
    	// writer 已启动成功
    	cachedBytesTransfer += t.bytesTransfer;
    	if(t.state == 0) {
    		// 已完成任务
    		cachedBytesTotal += t.bytesTotal;
    	}
    	
    	// report 该任务
    	record.append(t);
    	
    	// Adds the elapsed milliseconds measured over appendedItemTasks, truncated to int.
    	appendSegmentTime += (int)TimeRecordUtil.getConsumedMilSec(groupTask.appendedItemTasks);
    }
    
    /**
     * 将追加区间的预下载统计记录至 ReportInfo
     */
    public void appendSegment() {
    	// Moves every appended task into the cached counters and the record. It returns early when
    	// there are none, so no time is added in that case.
    	Collection<ItemTask> ats = groupTask.appendedItemTasks;
    	if(ats == null || ats.size() <= 0) return;
    	
    	cachedDlFiles += ats.size();
    	for(ItemTask t : ats) {
        	cachedDlSizes += t.downFile.size();
        	
        	// writer 已启动成功
        	cachedBytesTransfer += t.bytesTransfer;
        	if(t.state == 0) {
        		// 已完成任务
        		cachedBytesTotal += t.bytesTotal;
        	}
        	
        	// report 该任务
        	record.append(t);
    	}
    	
    	appendSegmentTime += (int)TimeRecordUtil.getConsumedMilSec(groupTask.appendedItemTasks);
    }
    
    /**
     * 将所有 batch 任务统计至预下载结果，补报也是
     */
    public void appendBatch() {
    	// Works like appendSegment over itemTasks but adds nothing to appendSegmentTime.
    	Collection<ItemTask> ats = groupTask.itemTasks;
    	if(ats == null || ats.size() <= 0) return;
    	
    	cachedDlFiles += ats.size();
    	for(ItemTask t : ats) {
        	cachedDlSizes += t.downFile.size();
        	
        	// writer 已启动成功
        	cachedBytesTransfer += t.bytesTransfer;
        	if(t.state == 0) {
        		// 已完成任务
        		cachedBytesTotal += t.bytesTotal;
        	}
        	
        	// report 该任务
        	record.append(t);
    	}
    }
    
    /**
     * Parameter fields are written only when groupTask and its base exist, and most are turned
     * into strings with + "". putOpt skips null values, so urlverify and stage are left out when
     * empty.
     */
    private JSONObject getStartJsonObj() {
    	JSONObject json = new JSONObject();
    	try {
	    	if(groupTask != null && groupTask.base != null) {
	    		BaseModel baseModel = groupTask.base;
	    		json.putOpt("dl_params_threadnum", 		baseModel.threadnum + "")
	    		//id
	    		.putOpt("dl_params_downloadid", 		baseModel.downloadid + "")
	    		//wifionly
	    		.putOpt("dl_params_wifionly",			baseModel.wifionly + "")
	    		//isoversea
	    		.putOpt("dl_params_oversea",			baseModel.oversea + "")
	    		.putOpt("dl_params_isrenew",			baseModel.isrenew + "")
	    		.putOpt("dl_params_type",				dl_params_type)
	    		.putOpt("dl_params_logopen",			baseModel.logopen + "")
	    		//configurl
	    		.putOpt("dl_params_configurl",			baseModel.configurl)
	    		.putOpt("dl_params_network_timeout", 	baseModel.networkTimeout + "")
	    		.putOpt("dl_params_connect_timeout", 	baseModel.connectTimeout + "")
	    		.putOpt("dl_params_read_timeout", 		baseModel.readTimeout + "")
	    		.putOpt("dl_params_dns_timeout", 		baseModel.dnsTimeout + "")
	    		.putOpt("dl_params_priority", 			baseModel.priority + "")
	    		.putOpt("dl_params_rootpath", 			baseModel.rootpath)
	    		.putOpt("dl_params_rooturl", 			baseModel.rooturi == null ? "" : (baseModel.rooturi + ""))
	    		.putOpt("dl_params_callback_interval", 	baseModel.callbackInterval + "")
	    		.putOpt("dl_params_retry", 				baseModel.retry + "")
	    		.putOpt("dl_params_rammode", 			baseModel.rammode + "")
	    		.putOpt("dl_params_ramlimit", 			baseModel.ramlimit + "")
	    		.putOpt("dl_params_env", 				baseModel.env)
	    		.putOpt("dl_params_needrefresh", 		baseModel.needrefresh + "")
	    		.putOpt("dl_params_callback_finish_filter", baseModel.callbackFinishFilter + "")
	    		.putOpt("dl_params_callback_finish_interval", baseModel.callbackFinishInterval + "")
	    		.putOpt("dl_params_callback_finish_count", baseModel.callbackFinishCount + "");
	    		
	    		/**
	    		 * mergemode : 是否分块下载
	    		 * mergespace: 分块下载的相邻块字节间隔
	    		 * mergemax  : 分块下载最大块个数
	    		 */
	    		json.putOpt("dl_params_mergemode", 		baseModel.mergemode + "");
	    		json.putOpt("dl_params_mergespace", 	baseModel.mergespace + "");
	    		json.putOpt("dl_params_mergemax", 		baseModel.mergemax + "");
	    		json.putOpt("dl_params_mergefile", 		baseModel.mergefile + "");
	    		json.putOpt("dl_params_mergefileblock", baseModel.mergefileblock + "");
	    		
	    		// 预下载参数
	    		json.putOpt("dl_params_appendmode", 	baseModel.appendmode + "");
	    		
	    		json.putOpt("dl_params_accept_encoding_type", 	baseModel.acceptEncodingTypeRaw);
	    		
	    		json.putOpt("dl_params_retry_fast", 	baseModel.retryFast);
	    		// Only the MD5 of the verify string is sent, never the string itself.
	    		json.putOpt("dl_params_urlverify", 		TextUtils.isEmpty(baseModel.urlVerify) ? null : HashUtil.calculateMd5(baseModel.urlVerify));
	    		json.putOpt("stage", 					TextUtils.isEmpty(baseModel.stage) ? null : baseModel.stage);
	    		
	    		// 上报全局限速的情况
	    		json.putOpt("dl_options_netlimit", "" + baseModel.netlimit)
	    		.putOpt("dl_options_mode", 			GlobalOptions.mode.value)
	    		// 上报后台保活的开关
	    		.putOpt("dl_options_backgroundalive", 	GlobalOptions.kasEnable + "");
	    		
	    		// 上报预下载相关信息
	    		json.putOpt("dl_appendoptions_netlimit", 	GlobalOptions.getNetLimit("append") + "")
	    		.putOpt("dl_appendoptions_cache", 	GlobalOptions.cache2String("append"));
	    		
	    		// 1 in append mode, 0 otherwise.
	    		json.putOpt("dl_scene", 				baseModel.appendmode ? 1 : 0);
	    		json.putOpt("dl_client", 				baseModel.client + "");
	    		// 1 only when config, its http3 entry and the enable flag are all present and
	    		// true.
	    		json.putOpt("dl_http3", 				(baseModel.config != null && baseModel.config.http3 != null && baseModel.config.http3.enable)
	    																											? 1 : 0);
	    		
	    		// xyvod
	    		json.putOpt("dl_params_pcdn", baseModel.pcdn ? "1" : "0");
	    	}
    	
    		// status is fixed at -1 here; getIngJsonObj overwrites it for the other report kinds.
    		json.putOpt("transid", 					transid)
            .putOpt("udid", 						udid)
            .putOpt("orbit_id", 					orbit_id)
            
            .putOpt("os_name", 						os_name)
            .putOpt("os_ver", 						os_ver)
            .putOpt("mobile_type", 					mobile_type)
            .putOpt("mobile_brand", 				mobile_brand)
            .putOpt("mobile_manufacturer", 			mobile_manufacturer)
            
            .putOpt("timezone", 					timezone)
            .putOpt("areazone", 					areazone)
            .putOpt("network", 						network)
            .putOpt("network_isp", 					network_isp)
            .putOpt("unisdk_ver", 					unisdk_ver)
            .putOpt("app_channel", 					app_channel)
            .putOpt("udt_ver", 						udt_ver)
            
            .putOpt("project", 						project)
            .putOpt("dl_files", 					dl_files)
            .putOpt("dl_sizes", 					dl_sizes)
            .putOpt("dl_type", 						dl_type)
            .putOpt("status", 						-1)
            .putOpt("testlog", 						testlog)
            .putOpt("bundleid", 					bundleid)
            .putOpt("app_es_path", 					appExtPath)
            .putOpt("is_mumu", 	is_mumu);
	    		
    		// 0:无代理 1:vpn 2:wifi proxy
    		boolean wifiProxy = ConnectivityUtil.isWifiProxy();
    		// VPN is checked first, so a VPN together with a Wi-Fi proxy reports 1.
    		int proxy = 0;
    		if(ConnectivityUtil.isVPN()) {
    			// vpn
    			proxy = 1;
    		}
    		else if(wifiProxy) {
    			// wifi proxy
    			proxy = 2;
    		}
    		
    		json.putOpt("network_proxy", 			proxy);
    		
    		// The first report to get here fixes dl_begin, and later reports send the same value.
    		markStartIf();
    		json.putOpt("dl_begin", dl_begin_time);
    	}
    	catch(Exception e) {
    		// On any exception the partly filled object is still returned.
    		LogUtil.e(TAG, "getStartJsonObj exception: " + e);
    	}
    	
    	return json;
    }
    
    private JSONObject getEndJsonObj() {
    	// An End report is the Ing body with end set; the error code is unused on that path.
    	return getIngJsonObj(true, 0);
    }
    
    /**
     * Extends the start body with run data. The live tasks are appendedItemTasks in append mode
     * and itemTasks otherwise. On an exception the object filled so far is returned.
     */
    private JSONObject getIngJsonObj(boolean end, int errorCode) {
    	JSONObject base = getStartJsonObj();
    	
    	try {
    		if(end) {
    			// At End a status still at -1 becomes 0, and any other status is kept. Non-end
    			// reports send the given errorCode instead.
    			if(status == -1) status = 0;
    			base.putOpt("status", status);
    		}
    		else {
    			base.putOpt("status", errorCode);
    		}
    		
    		// 通知补点时，合并暂存数据, 补点需要增加如下字段
    		// resolve_ips: {"host":["ip","..."]},
    		// http_code: ["code",...],
    		// dl_job_files: {"total": 3,"transfer":2, "cdn": 1, "pcdn": 0},
    		Collection<ItemTask> tasks = groupTask.base.appendmode ? groupTask.appendedItemTasks : groupTask.itemTasks;
    		
    		Set<String> hosts = DnsRecords.getAllHosts();
    		JSONObject localdns_ips = new JSONObject();
    		JSONObject localdns_cost = new JSONObject();
    		
    		JSONObject resolve_ips = new JSONObject();
    		JSONObject resolve_cost = new JSONObject();
    		for(String h : hosts) {
    			// Both ips maps include IP-literal hosts, but the cost maps leave them out.
    			boolean isIp = Untitles.isIpAddress(h);
    			
    			DnsRecords.DnsRecordInfo locall = DnsRecords.getLocal(h);
    			if(locall != null) {
    				JSONArray ips = new JSONArray();
    				for(String ip : locall.ips) {
    					ips.put(ip);
    				}
    				
	    			localdns_ips.putOpt(h, ips);
	    			
	    			if(!isIp) {
	        			// localdns_cost is keyed by the channel target when one exists, else by
	        			// host; resolve_cost is always keyed by host.
	        			String options = Untitles.getChannelTarget(h);
	        			if(TextUtils.isEmpty(options)) localdns_cost.putOpt(h, locall.time);
	        			else localdns_cost.putOpt(options, locall.time);
	    			}
    			}
    			
    			DnsRecords.DnsRecordInfo resolve = DnsRecords.getHttpDns(h);
    			if(resolve != null) {
    				JSONArray ips = new JSONArray();
    				for(String ip : resolve.ips) {
    					ips.put(ip);
    				}
    				
	    			resolve_ips.putOpt(h, ips);
	    			
	    			if(!isIp) resolve_cost.putOpt(h, resolve.time);
    			}
    		}
    		
    		base.putOpt("localdns_ips", localdns_ips);
    		base.putOpt("localdns_cost", localdns_cost);
    		base.putOpt("resolve_ips", resolve_ips);
    		base.putOpt("resolve_cost", resolve_cost);
    		hosts.clear();
    		
    		// ner writes its entries into the report and is then cleared, so the next report
    		// starts empty.
    		groupTask.ner.getAll(base);
    		groupTask.ner.clear();
    		
    		// connect_cost : 总连接时长
    		base.putOpt("connect_cost", OkEventListener.getInstance().get(orbit_id));
    		if(end) {
    			// unregiste okhttp listener
    			OkEventListener.getInstance().unregister(orbit_id);
    		}
    		
    		base.putOpt("network_lost", network_lost);
    		base.putOpt("network_switch", network_switch);
    		base.putOpt("app_switch", app_switch);
    		base.putOpt("dl_retry", dl_retry);
    		
    		// http_code
    		RtHttpCodeRecordInfo rt = new RtHttpCodeRecordInfo(record);
    		JSONObject dl_job_files = new JSONObject();
    		
    		// cnts[0] is the total file count and cnts[1] the transferred count, both taken from
    		// the cost model.
    		int[] cnts = costTimeModel.getFilesCnt();
    		dl_job_files.putOpt("total", cnts[0]);
    		dl_job_files.putOpt("transfer", cnts[1]);
    		if(cdnStatistics != null) cdnStatistics.getCountIntoJson(dl_job_files);
    		dl_job_files.putOpt("pcdn", pcdnInfo.pcdnCnt);
    		
    		base.putOpt("dl_job_files", dl_job_files);
    		
    		// Only when pcdn is on does it count live tasks by their pcdn state.
    		if(groupTask.base.pcdn) {
    			JSONObject dl_pcdn_files = new JSONObject();
    			int success = 0;
                int fail = 0;
                int revival = 0;
    			for(ItemTask t : tasks) {
                    PcdnTag.State state = t.pcdnBit.getState();
                    switch (state) {
                        case Success:
                            success++;
                            break;
                        case Revival:
                            revival++;
                        case Fail:
                            fail++;
                            break;

                    }
                }
    			dl_pcdn_files.putOpt("success", success);
    			dl_pcdn_files.putOpt("failed", fail);
    			dl_pcdn_files.putOpt("revival", revival);
    			base.putOpt("dl_pcdn_files", dl_pcdn_files);
    			
    		}
    		
    		// dl_job_sizes: {"total": 1234878, "transfer": 1345267, "cdn": 156767, "pcdn": 6776},
    		JSONObject dl_job_sizes = new JSONObject();
    		// Starts from the cached bytes. Live tasks add bytesTransfer, and add bytesRead only
    		// when their state is 0, whereas the cached path adds bytesTotal.
    		long transfer = cachedBytesTransfer, total = cachedBytesTotal;
    		for(ItemTask t : tasks) {
    			transfer += t.bytesTransfer;
    			if(t.state == 0) total += t.bytesRead;
    			
    			rt.append(t);
    		}
    		dl_job_sizes.putOpt("transfer", transfer);
    		dl_job_sizes.putOpt("total", total);
    		
    		if(cdnStatistics != null) cdnStatistics.getSizeIntoJson(dl_job_sizes);
    		// The pcdn, cdn and xyvod sizes appear only when the pcdn or cdn size is positive.
    		if(pcdnInfo.pcdnSize > 0 || pcdnInfo.cdnSize > 0) {
    			dl_job_sizes.putOpt("pcdn", pcdnInfo.pcdnSize);
    			dl_job_sizes.putOpt("cdn", 	pcdnInfo.cdnSize);
    			dl_job_sizes.putOpt("xyvod",pcdnInfo.xySdkSize.get());
    		}
    		base.putOpt("dl_job_sizes", dl_job_sizes);

    		base.putOpt("pcdn_ver", groupTask.base.pcdn ? XyVodPlugin.getInstance().version() : "");
    		
    		// 耗时，总耗时以及请求耗时
    		long[] costs = costTimeModel.getCost();
    		
    		long total_cost = costs[0];
    		long transfer_cost = costs[1];
    		
    		JSONObject dl_job_cost = new JSONObject();
    		dl_job_cost.putOpt("total", total_cost);
    		dl_job_cost.putOpt("transfer", transfer_cost);
    		base.putOpt("dl_job_cost", dl_job_cost);
    		
    		// dl_job_speed 字段
    		JSONObject dl_job_speed = new JSONObject();
    		// Bytes times 1000 divided by cost, with 0 for a non-positive cost. For example,
    		// 500000 bytes over a cost of 2000 gives 250000.
    		dl_job_speed.putOpt("transfer", Math.max(0, (transfer_cost <= 0) ? 0 : transfer * 1000L / transfer_cost));
    		dl_job_speed.putOpt("total", Math.max(0, (total_cost <= 0) ? 0: total * 1000L / total_cost));
    		base.putOpt("dl_job_speed", dl_job_speed);
    		
    		// Overwrites the fields set in newInstance with the cached values plus the current
    		// live tasks.
    		dl_files = cachedDlFiles + tasks.size();
    		base.putOpt("dl_files", dl_files);
    		
    		dl_sizes = cachedDlSizes;
    		for(ItemTask t : tasks) dl_sizes += t.downFile.size();
    		base.putOpt("dl_sizes", dl_sizes);
    		
    		if(dl_files > 0 && dl_sizes > 0) {
    			// Integer division: 1000 bytes over 3 files gives 333.
    			base.putOpt("dl_average_size", dl_sizes / dl_files);
    		}
    		
    		// Successful share of files. With finishCnt 8, failCnt 2 and dl_files 10, this is (8 -
    		// 2) / 10 = 0.6 before Untitles.get2.
    		base.put("complete_rate", 											// 下载成功的任务占所有任务的比例
    				Untitles.get2(	
    						dl_files <= 0 ? 0 : 
    						(groupTask.finishCnt.get() - groupTask.failCnt.get()) / (float)dl_files
    				)
    		);
    		
    		rt.appendResult(base);
    		
    		// Report time in Unix seconds.
    		base.putOpt("dl_now", System.currentTimeMillis() / 1000L);
    		
    		JSONArray httpdnsFailure = HttpDnsFailure.getInstance().getAllAndDel();
    		// resolve_error is added only when the failure list is non-null.
    		if(httpdnsFailure != null) base.putOpt("resolve_error", httpdnsFailure);
    		
    		if(groupTask != null) groupTask.speedMonitor.appendResults(base);
    	}
    	catch(Exception e) {
    		LogUtil.e(TAG, "getEndJsonObj exception: " + e);
    	}
    	
    	return base;
    }
    
    public String getAppendCancelJson() {
    	return getJson2Post(State.AppendCancel);
    }
    
    /**
     * Ing sends status InTheMiddle and AppendCancel sends status JobCancel; an unmatched state
     * falls back to an empty object.
     */
    public String getJson2Post(State state) {
    	JSONObject json = null;
    	switch(state) {
    	case Start: json = getStartJsonObj(); break;
    	case End: 	json = getEndJsonObj(); break;
    	case Ing:	json = getIngJsonObj(false, ErrorState.InTheMiddle.code); break;
    	case AppendCancel:	json = getIngJsonObj(false, ErrorState.JobCancel.code); break;
    	}
    	
    	if(json == null) json = new JSONObject();
    	return json.toString();
    }
    
    /**
     * Zero acts as the unset marker, so only the first call records the time.
     */
    public void markStartIf() {
        if(0L == dl_begin_time) { dl_begin_time = System.currentTimeMillis() / 1000L; }
    }
    
	private String getDefaultUrl() {
		return groupTask != null 
				? Untitles.getUrl(groupTask.base.oversea, REPORT_URL) :
					REPORT_URL;
	}
    
    public void setReportUrlInConfig(String url) {
    	this.url = url;
    }
    
    public String getUrl() {
    	// A null or empty configured url falls back to the default address.
    	return TextUtils.isEmpty(url) ? getDefaultUrl() : url;
    }
    
    /**
     * Each call counts one pcdn file and adds both sizes to plain fields. The xyvod size, by
     * contrast, is atomic.
     */
    public void collect(long size_pcdn, long size_cdn) {
    	++pcdnInfo.pcdnCnt;
    	
    	pcdnInfo.pcdnSize += size_pcdn;
    	pcdnInfo.cdnSize  += size_cdn;
    }
    
    public void collect(long size_xyvod) {
    	pcdnInfo.xySdkSize.addAndGet(size_xyvod);
    }
    
    static class PCDNInfo {
    	int pcdnCnt = 0;
    	
    	long pcdnSize = 0;
    	long cdnSize = 0;
    	AtomicLong xySdkSize = new AtomicLong(0);
    }
    
    /**
     * Splits on commas and drops empty pieces; duplicates merge. "a,,b,a" gives {a, b}, and null
     * gives an empty set.
     */
    public static Set<String> idToSet(String s) {
    	Set<String> ret = new HashSet<>();
    	if(s == null) return ret;
    	
    	String[] ids = s.split(",");
    	for(String id : ids) {
    		if(!TextUtils.isEmpty(id)) ret.add(id);
    	}
    	
    	return ret;
    }
    
    /**
     * Joins with commas in the set's iteration order; null or empty gives "".
     */
    public static String idToString(Set<String> strs) {
    	final StringBuilder sb = new StringBuilder();
    	
    	if(strs != null && !strs.isEmpty()) {
    		for(String id : strs) {
    			if(sb.length() > 0) sb.append(",");
    			
    			sb.append(id);
    		}
    		
    		return sb.toString();
    	}
    	else {
    		return "";
    	}
    }
    
    /**
     * Adds this orbit id to the stored id set, then saves an InTheMiddle report under the id
     * together with the new id list in one SpUtil.append call.
     */
    public void saveSelf() {    	
    	Set<String> ids = idToSet(SpUtil.getString(KEY_STORE_IDS, ""));
    	final String id = this.orbit_id;
    	ids.add(id);
    	
    	try {
        	JSONObject json = getIngJsonObj(false, ErrorState.InTheMiddle.code);
        	// getUrl() is stored inside the payload under __target_url.
        	json.putOpt("__target_url", getUrl());
        	
        	// The JSON text is turned into bytes with the platform default charset and
        	// Base64-encoded without line breaks.
        	SpUtil.append(id, Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP), KEY_STORE_IDS, idToString(ids));
            LogUtil.i(TAG, "report save");
    	}
    	catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "saveSelf: " + e);
		}
    }
    
    /**
     * Removes the id from the stored set and writes null as the value for that id.
     */
    public void eraseSelf() {
    	Set<String> ids = idToSet(SpUtil.getString(KEY_STORE_IDS, ""));
    	final String id = this.orbit_id;
    	ids.remove(id);
    	
    	SpUtil.append(id, null, KEY_STORE_IDS, idToString(ids));
    	LogUtil.i(TAG, "report erase");
    }
    
    /**
     * Clears only the cached counters, the append time, the local-check fields and record.
     * pcdnInfo, cdnStatistics and status are kept.
     */
    public void resetOnAppendCancel() {
    	this.localCheckCnt = 0;
        this.localCheckTime = 0;
        this.appendSegmentTime = 0;

        this.cachedBytesTransfer = 0L;
        this.cachedBytesTotal = 0L;
        this.cachedDlFiles = 0;
        this.cachedDlSizes = 0L;

        this.record.clear();
    }
}
