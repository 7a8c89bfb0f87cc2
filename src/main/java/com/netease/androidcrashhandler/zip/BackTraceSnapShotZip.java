/*
 * Treats the directory as a backtrace snapshot when any listed file name ends in ".stack", and
 * keeps that file's modification time for actionTime. The remaining hooks do nothing, and
 * needExternalFile returns false for every name.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class BackTraceSnapShotZip  extends BaseZip {

	private long mActionTime;
	
	public BackTraceSnapShotZip(ZipCore zipCore, String targetFolderPath) {
		super(zipCore, targetFolderPath);
	}

	/**
	 * 如果发现有后缀名为.stack的日志,则这是错误类型生成一个zip包
	 */
	@Override
	protected boolean checkEffective() {
		for (String fileName : mFileNameList) {
			if(fileName.endsWith(".stack")) {
				// Only the first matching name in list order sets the time. File.lastModified
				// returns 0 when the file no longer exists.
				mActionTime = new File(mTargetDir, fileName).lastModified();
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected String getErrorType() {
		return "BACKTRACE_SNAPSHOT";
	}

	@Override
	protected long actionTime() {
		return mActionTime;
	}
	
	@Override
	protected void connectFile() {
	}

	@Override
	protected boolean needExternalFile(String fileName) {
		return false;
	}

	@Override
	protected void preOprate() {
		
	}
	
	@Override
	protected void afterOperate() {
		
	}
}
