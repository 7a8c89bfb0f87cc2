/*
 * Upload kind for JAVA_CRASH folders: a folder counts only if it holds a .java file, that file's
 * modified time names the zip, and .other files in the root go along with it.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class JavaCrashZip extends BaseZip {

	private long mCrashTime;

	public JavaCrashZip(ZipCore zipCore, String targetFolderPath) {
		super(zipCore, targetFolderPath);
	}

	@Override
	protected boolean checkEffective() {
		for (String fileName : mFileNameList) {
			if (fileName.endsWith(".java")) {
				// The first .java name in listing order sets the time; File.list does not define
				// an order.
				mCrashTime = new File(mTargetDir, fileName).lastModified();
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getErrorType() {
		return "JAVA_CRASH";
	}

	@Override
	protected long actionTime() {
		return mCrashTime;
	}

	@Override
	protected void connectFile() {
	}

	/**
	 * 上报根目录里的 .other 文件(如 prePost 时拷来的 prelog.txt.other)随崩溃一起上报
	 */
	@Override
	protected boolean needExternalFile(String fileName) {
		return fileName.endsWith(".other");
	}

	@Override
	protected void preOprate() {
	}

	@Override
	protected void afterOperate() {
		// The root is listed again here, so the .other files removed are the ones present after
		// the upload, not the list that was zipped.
		File root = new File(mTargetDir).getParentFile();
		String[] names = root.list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (needExternalFile(names[i])) {
				new File(root, names[i]).delete();
			}
		}
	}
}
