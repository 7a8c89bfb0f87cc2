/*
 * Treats the directory as a snapshot when a file name starts with "game_froze", or starts with
 * "heart_beat" and ends in ".tombstone". That file's modification time becomes the crash time that
 * actionTime returns.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class GameFrozeZip extends BaseZip {

	private long mCrashTime;
	public GameFrozeZip(ZipCore zipCore, String targetFolderPath) {
		super(zipCore, targetFolderPath);
	}

	@Override
	protected boolean checkEffective() {
		for (String fileName : mFileNameList) {
			// Either rule alone is enough. A "heart_beat" file with any other suffix does not
			// count.
			if(fileName.startsWith("game_froze") ||
			   (fileName.startsWith("heart_beat") && fileName.endsWith(".tombstone"))) {
				mCrashTime = new File(mTargetDir, fileName).lastModified();
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getErrorType() {
		return "SNAPSHOT";
	}

	@Override
	protected long actionTime() {
		return mCrashTime;
	}

	@Override
	protected void connectFile() {	
	}
	
	@Override
	protected boolean needExternalFile(String fileName) {
		// Returns true for every name, unlike the backtrace variant.
		return true;
	}

	@Override
	protected void preOprate() {
		
	}
	
	@Override
	protected void afterOperate() {
		
	}
}
