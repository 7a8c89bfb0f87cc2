/*
 * Upload kind for postFile folders and for any type ZipProxy does not map; it zips only the
 * folder's own files and names the zip after the folder's modified time.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

/**
 * postFile 上报的文件(OTHER, SCRIPT_ERROR 或调用方给的类型)
 */
public class FileZip extends BaseZip {

	private String mType;

	public FileZip(ZipCore zipCore, String targetFolderPath, String type) {
		super(zipCore, targetFolderPath);
		mType = type;
	}

	@Override
	protected boolean checkEffective() {
		// An empty or missing folder is skipped, and zipAndUpload returns -1 without uploading.
		return !mFileNameList.isEmpty();
	}

	@Override
	protected String getErrorType() {
		return mType;
	}

	@Override
	protected long actionTime() {
		return new File(mTargetDir).lastModified();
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
