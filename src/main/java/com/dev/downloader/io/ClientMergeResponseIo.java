/*
 * Handles one 206 response whose body holds the parent task's range followed by each child's
 * range, possibly with gaps between them. onResponse first checks the status and Content-Range
 * against ref.multiRange. It then passes the parent segment and each child segment in order to
 * toEach, skipping gap bytes. toEach picks one of four writers: a shared RAM buffer, a buffer per
 * task, one shared merge file, or a file per task. wholeDid and outputSink persist across segments
 * so the shared writers resume where the last segment stopped. The response and sink are closed in
 * finally.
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

public class ClientMergeResponseIo extends AbstractResponseIo {
    private final static String TAG = ClientMergeResponseIo.class.getSimpleName();
    /**
     * Largest segment allowed in RAM modes, taken from ramlimit; a longer segment throws an
     * IOException that ends up as WriteFileError.
     */
    private final long MAX_SIZE;

    /**
     * Write offset into the shared buffer for toWholeRam; it keeps growing across the parent and
     * child segments.
     */
    private int wholeDid = 0;
    private BufferedSink outputSink = null;

    ClientMergeResponseIo(final ItemTask ref) {
        super(ref);
        this.MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(final Call call, final Response response) throws IOException {
        super.onResponse(call, response);
        BufferedSource source = response.body().source();
        boolean result = false;
        // Any status other than 206 Partial Content is treated as the server not honouring the
        // multi-range request.
        if (206 != response.code()) {
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return result;
        }

        String contentRange = response.header("content-range");
        if (TextUtils.isEmpty(contentRange)) {
            LogUtil.e(TAG, "content range error - 1");
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return result;
        }

        // Drops the total and the "bytes" unit before comparing. Example: "bytes 100-199/5000"
        // becomes "100-199" and is matched against multiRange ignoring case; without a "/", the
        // whole header is used.
        int temp = contentRange.indexOf("/");
        temp = temp >= 0 ? temp : contentRange.length();
        contentRange = contentRange.substring(0, temp);
        contentRange = contentRange.replace("bytes", "").trim();
        if (!contentRange.equalsIgnoreCase(ref.multiRange)) {
            LogUtil.e(TAG, "content range error - 2: " + contentRange + " vs " + ref.multiRange);
            ref.finishState = ErrorState.MultiRangeError;
            source.close();
            return result;
        }

        try {
            try {
                // sum tracks the absolute offset just past the last consumed byte, starting at the
                // end of the parent's segment.
                long begin = ref.downFile.first;
                long length = ref.downFile.size();
                result = toEach(response, source, length, ref);
                onProgress(0);

                String host = response.request().url().host();
                if (result) {
                    ItemTask[] tasks = ref.multiChildTasks;
                    int len = tasks.length;
                    long sum = begin + length;

                    for (int i = 0; i < len; i++) {
                        ItemTask task = tasks[i];
                        // Gap bytes are skipped but still counted as transferred. Example: parent
                        // first=0 and size=100 give sum=100; a child at first=150 causes 50 bytes
                        // to be skipped and sum becomes 150. A child at or below sum skips
                        // nothing.
                        if (task.downFile.first > sum) { // 本段数据未到
                            long leftLen = task.downFile.first - sum;
                            source.skip(leftLen);
                            if (ref.groupReport != null && ref.groupReport.cdnStatistics != null) {
                                ref.groupReport.cdnStatistics.markSize(host, leftLen);
                            }
                            ref.bytesTransfer += leftLen;

                            sum = task.downFile.first;
                        }

                        length = task.downFile.size();
                        task.downFile.onDlStart();
                        result = toEach(response, source, length, task);
                        // The first failing child copies its finishState to the parent and stops
                        // the remaining children.
                        if (!result) {
                            ref.finishState = task.finishState;
                            break;
                        }
                        sum += length;
                        onProgress(0);
                    }
                }
            } catch (Exception e) {
                // Forces a false result before rethrowing, so the outer catch records
                // WriteFileError over any earlier finishState.
                result = false;
                throw e;
            }
            // The forced final progress report happens only when no exception was thrown.
            onProgress(true, 0);
            source.close();
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            Untitles.closeResponse(response);
            // Closes the shared merge-file sink, which toWholeFile leaves open between segments.
            if (null != outputSink) {
                Untitles.closeSink(outputSink);
            }
        }

        return result;
    }

    private boolean toEach(final Response response, BufferedSource source, long length, ItemTask ref) throws IOException {
        // A task whose known bytesTotal differs from its segment length fails with MultiRangeError
        // before any byte is read.
        if (ref.bytesTotal > 0 && length != ref.bytesTotal) {
            ref.finishState = ErrorState.MultiRangeError;
            return false;
        }

        if (ref.downFile.base.rammode) {
            if (ref.downFile.base.mergefileblock) {
                return toWholeRam(response, source, length, ref);
            } else {
                return toEachRam(response, source, length, ref);
            }
        } else {
            if (ref.downFile.base.mergefileblock) {
                return toWholeFile(response, source, length, ref);
            } else {
                return toEachFile(response, source, length, ref);
            }
        }
    }

    private boolean toWholeRam(final Response response, BufferedSource source, final long length, final ItemTask task) throws IOException {
        // The size check runs before allocation; the IOException propagates out of toEach to
        // onResponse.
        if (length > MAX_SIZE) {
            throw new IOException("max length reached");
        }

        // The first segment allocates ref.bytes for the parent plus all children. Example: sizes
        // 100, 50 and 50 give 200 bytes. The total is cast to int, and an allocation Error maps to
        // InternalMemoryNotEnough.
        if (null == ref.bytes) {
            try {
                long total = ref.downFile.size();
                ItemTask[] tasks = ref.multiChildTasks;
                for (ItemTask child : tasks) {
                    total += child.downFile.size();
                }
                ref.bytes = new byte[(int) total];
            } catch (Error e) {
                LogUtil.e(TAG, "" + e);
                ref.finishState = ErrorState.InternalMemoryNotEnough;
                ref.bytes = null;
                return false;
            }
        }

        byte[] buf = ref.bytes;
        int bytesRead;
        task.bytesRead = 0L;
        try {
            task.retry.reset();
            int did = 0;
            while (true) {
                // Reads at the shared offset wholeDid, capped at what is left of this segment, so
                // one task's data cannot run into the next task's slot.
                bytesRead = source.read(buf, wholeDid, (int) (length - did));
                if (bytesRead <= 0) {
                    break;
                }

                did += bytesRead;
                wholeDid += bytesRead;
                task.bytesRead += bytesRead;
                task.bytesTransfer += bytesRead;

                if (buf.length < did) {
                    throw new IllegalStateException("read more than length");
                }
                onProgress(bytesRead);
                if (did >= length) {
                    break;
                }
            }

            // A body that ends early becomes SizeError on the parent, and the shared buffer is
            // dropped below.
            if (did < length) {
                throw new IllegalStateException("read less than length");
            }
            return true;
        } catch (IOException e) {
            handleException(e, task, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        }
        ref.bytes = null;
        return false;
    }

    private boolean toEachRam(final Response response, BufferedSource source, final long length, final ItemTask ref) throws IOException {
        if (length > MAX_SIZE) {
            throw new IOException("max length reached");
        }

        byte[] buf = null;
        try {
            // Allocates exactly this segment's size for this task alone and stores it in that
            // task's bytes.
            buf = new byte[(int) length];
        } catch (Error e) {
            LogUtil.e(TAG, "" + e);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }
        ref.bytes = buf;

        int bytesRead;
        ref.bytesRead = 0L;
        try {
            ref.retry.reset();
            int did = 0;
            while (true) {
                // Reads until the buffer is full or the source reports no more data.
                bytesRead = source.read(buf, did, buf.length - did);
                if (bytesRead <= 0) {
                    break;
                }
                did += bytesRead;

                ref.bytesRead += bytesRead;
                ref.bytesTransfer += bytesRead;

                if (buf.length < did) {
                    throw new IllegalStateException("read more than length");
                }
                onProgress(bytesRead);
                if (did >= buf.length) {
                    break;
                }
            }

            if (did < buf.length) {
                throw new IllegalStateException("read less than length");
            }
            return true;
        } catch (IOException e) {
            handleException(e, ref, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        }
        ref.bytes = null;
        return false;
    }

    private boolean toWholeFile(final Response response, BufferedSource source, long length, final ItemTask task) throws IOException {
        // The merge file is created once through the parent's createSingleMergeFile; later
        // segments append to the same sink.
        if (null == outputSink) {
            if (ref.downFile.createSingleMergeFile()) {
                outputSink = Okio.buffer(Okio.sink(new File(ref.downFile.tmpwholefilepath)));
            }
        }

        if (null == outputSink) {
            throw new IOException("merge file create fail.");
        }

        boolean result = false;
        long bytesReadOnce;
        task.bytesRead = 0L;
        task.retry.reset();
        while (length > 0) {
            try {
                // Copies in chunks of at most 8192 bytes; for example, a length of 20000 gives
                // 8192, 8192 and 3616. Okio's write(source, n) takes exactly n bytes or throws
                // EOFException.
                bytesReadOnce = Math.min(8192L, length);
                outputSink.write(source, bytesReadOnce);
                task.bytesRead += bytesReadOnce;
                task.bytesTransfer += bytesReadOnce;

                onProgress(bytesReadOnce);
                length -= bytesReadOnce;
            } catch (FileNotFoundException e) {
                task.finishState = ErrorState.WriteFileError;
                return result;
            } catch (Exception e) {
                // Any other exception, an early end of stream included, goes to handleException
                // for this task.
                handleException(e, task, response);
                return result;
            }
        }

        result = true;
        return result;
    }

    private boolean toEachFile(final Response response, BufferedSource source, long length, final ItemTask ref) throws IOException {
        ref.bytesRead = 0L;
        // Opens a fresh sink on this task's temp file; the finally block closes it before the next
        // task's file is opened.
        outputSink = Okio.buffer(Okio.sink(new File(ref.downFile.tmpfilepath)));
        long bytesReadOnce;
        ref.retry.reset();
        try {
            while (length > 0L) {
                try {
                    bytesReadOnce = Math.min(8192L, length);
                    outputSink.write(source, bytesReadOnce);
                    ref.bytesRead += bytesReadOnce;
                    ref.bytesTransfer += bytesReadOnce;

                    onProgress(bytesReadOnce);
                    length -= bytesReadOnce;
                } catch (FileNotFoundException e) {
                    ref.finishState = ErrorState.WriteFileError;
                    return false;
                } catch (Exception e) {
                    handleException(e, ref, response);
                    return false;
                }
            }
        } finally {
            try {
                outputSink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
