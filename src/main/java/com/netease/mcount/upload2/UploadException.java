/*
 * Checked exception for upload failures, with its text read through getErrorMessage. The
 * no-argument form stores an empty string.
 */
package com.netease.mcount.upload2;

public final class UploadException extends Exception {

	private String message;

	public UploadException() {
		this.message = "";
	}

	public UploadException(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return this.message;
	}

}
