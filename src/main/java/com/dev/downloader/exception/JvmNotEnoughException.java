/*
 * An IOException whose message is the heap in use over the maximum heap, read from StorageUtil
 * when the exception is built.
 */
package com.dev.downloader.exception;

import com.dev.downloader.utils.StorageUtil;

import java.io.IOException;

public class JvmNotEnoughException extends IOException {

    public JvmNotEnoughException() {
        // Subtraction binds before string concatenation, so total 200, free 50 and max 512 give
        // "150/512".
        super(StorageUtil.getJavaHeapTotalMemory() - StorageUtil.getJavaHeapFreeMemory() + "/" + StorageUtil.getJavaHeapMaxMemory());
    }

}
