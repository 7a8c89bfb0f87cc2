/*
 * Template for one upload kind: the constructor lists the target folder once, and zipAndUpload
 * drives the subclass hooks in a fixed order. The order is checkEffective, preOprate, connectFile,
 * then needExternalFile for each root file, then getErrorType and actionTime to name the zip, and
 * afterOperate only on success.
 */
package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.util.CUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一类上报: 把目标目录(及上报根目录里本类需要的文件)打成 zip 并上传
 */
public abstract class BaseZip {

	protected ZipCore mZipCore;
	protected String mTargetDir;
	protected List<String> mFileNameList = new ArrayList<String>();

	public BaseZip(ZipCore zipCore, String targetFolderPath) {
		mZipCore = zipCore;
		mTargetDir = targetFolderPath;
		// Names are taken at construction, so files added to the folder later are not zipped
		// unless a hook adds them to mFileNameList.
		String[] names = new File(targetFolderPath).list();
		if (names != null) {
			mFileNameList.addAll(Arrays.asList(names));
		}
	}

	protected abstract boolean checkEffective();

	protected abstract String getErrorType();

	protected abstract long actionTime();

	protected abstract void connectFile();

	protected abstract boolean needExternalFile(String fileName);

	protected abstract void preOprate();

	protected abstract void afterOperate();

	/**
	 * 打包上传, 服务器收下后删除目标目录; 返回 http 状态码(未上传为 -1)
	 */
	public int zipAndUpload(String uploadRoot) {
		if (!checkEffective()) {
			return -1;
		}
		preOprate();
		connectFile();
		List<File> files = new ArrayList<File>();
		for (String name : mFileNameList) {
			files.add(new File(mTargetDir, name));
		}
		String[] rootNames = new File(uploadRoot).list();
		for (int i = 0; rootNames != null && i < rootNames.length; i++) {
			File file = new File(uploadRoot, rootNames[i]);
			// Root files whose names already appear in the folder are left out, so the zip never
			// gets two entries with one name.
			if (file.isFile() && !mFileNameList.contains(rootNames[i]) && needExternalFile(rootNames[i])) {
				files.add(file);
			}
		}
		File zip = new File(uploadRoot, getErrorType() + "_" + actionTime() + ".zip");
		int code = mZipCore.zip(files, zip) ? mZipCore.upload(zip, getErrorType()) : -1;
		// The zip is removed whatever the result; on failure the folder stays, so a later call can
		// retry it.
		zip.delete();
		if (code == 200) {
			afterOperate();
			CUtil.deleteFile(new File(mTargetDir));
		}
		return code;
	}
}
