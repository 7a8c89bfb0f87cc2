/*
 * Keeps a report and its AppendCancel JSON string, taken once at construction.
 */
package com.dev.downloader.model;

// 对于停止投递预下载的 task，保存其截至到该时刻的统计上报 json
public class ReportInfoStore {
	public ReportInfo info;
	public String json;
	
	public ReportInfoStore(ReportInfo info) {
		this.info = info;
		// save json
		this.json = info.getAppendCancelJson();
	}
}
