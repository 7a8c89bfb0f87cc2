/*
 * Handles one successful response whose body holds the child segments back to back with no gaps.
 * onResponse checks that Content-Length equals the parent's size. It then writes exactly each
 * child's size, in order, into that child's temp file. The first failing child stops the loop and
 * its finishState is copied to the parent. The response is closed in finally.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EdgeComboResponseIo extends AbstractResponseIo {
    private final static String TAG = EdgeComboResponseIo.class.getSimpleName();

    EdgeComboResponseIo(final ItemTask ref) {
        super(ref);
    }

    @Override
    public boolean onResponse(final Call call, final Response response) throws IOException {
        super.onResponse(call, response);
        BufferedSource source = response.body().source();
        boolean result = false;
        // okhttp's isSuccessful accepts any 2xx status, not only 206.
        if (!response.isSuccessful()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return result;
        }

        String contentLength = response.header("content-length");
        if (TextUtils.isEmpty(contentLength)) {
            LogUtil.e(TAG, "content length error");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return result;
        }

        long length = ref.downFile.size();
        // A non-numeric header makes parseLong throw here, before the try block, so the exception
        // leaves onResponse.
        if (length != Long.parseLong(contentLength)) {
            LogUtil.e(TAG, "content length error, " + length + "vs" + contentLength);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return result;
        }

        try {
            ItemTask[] itemTasks = ref.multiChildTasks;
            boolean eachResult = false;
            // Children are read one after another from the same source; their first offsets are
            // not consulted.
            for (ItemTask itemTask : itemTasks) {
                itemTask.downFile.onDlStart();
                length = itemTask.downFile.size();
                eachResult = toEachFile(response, source, length, itemTask);
                if (!eachResult) {
                    ref.finishState = itemTask.finishState;
                    break;
                }
                onProgress(0);
            }
            // The result is the last child's outcome; with no children, eachResult stays false and
            // the call fails.
            result = eachResult;
            onProgress(true, 0);
            source.close();
        } catch (Exception e) {
            // Any exception escaping a child write is recorded as WriteFileError on the parent.
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            Untitles.closeResponse(response);
        }

        return result;
    }

    private boolean toEachFile(final Response response, BufferedSource source, long length, final ItemTask ref) throws IOException {
        ref.bytesRead = 0L;
        boolean result = false;
        BufferedSink outputSink = Okio.buffer(Okio.sink(new File(ref.downFile.tmpfilepath)));
        long bytesReadOnce;
        ref.retry.reset();
        while (true) {
            try {
                // Writes the whole child segment in one call; Okio's write(source, n) throws
                // EOFException if the body ends before n bytes, and that goes to handleException.
                bytesReadOnce = length;
                outputSink.write(source, bytesReadOnce);
                ref.bytesRead += bytesReadOnce;
                ref.bytesTransfer += bytesReadOnce;

                onProgress(bytesReadOnce);
                result = true;
                break;
            } catch (FileNotFoundException e) {
                ref.finishState = ErrorState.WriteFileError;
                break;
            } catch (Exception e) {
                handleException(e, ref, response);
                break;
            } finally {
                try {
                    outputSink.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
