/*
 * Reads an HTTP response body completely into the task's byte array, limited by the model's
 * ramlimit. onResponse takes the length from Content-Length, or from the task's bytesTotal when
 * the header gives none, and rejects anything above the limit. With a known length it reads
 * straight into an array of that size. Otherwise it collects 8 KB chunks in a list and joins them
 * when the stream ends. Both paths update the task's read, transfer and progress counters and
 * record failures in finishState, and the response is closed on every path.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class InternalMemoryResponseIo extends AbstractResponseIo {
    private static final String TAG = InternalMemoryResponseIo.class.getSimpleName();
    // 读取流最长长度限制,避免全部读入内存了
    private final long MAX_SIZE;

    /**
     * One chunk of processWithoutLength; len fits in a short because a chunk holds at most 8192
     * bytes.
     */
    private static final class ByteUnit {
        byte[] bs;
        short len;

        ByteUnit(byte[] bs, int len) {
            this.bs = bs;
            this.len = (short) len;
        }

        void clear() {
            this.bs = null;
            this.len = 0;
        }
    }

    InternalMemoryResponseIo(ItemTask ref) {
        super(ref);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);

        // If the task's bytesTotal is not positive either, the chunked path below runs.
        long len = Untitles.getContentLength(response);
        if (0 >= len) {
            len = ref.bytesTotal;
        }

        if (len > MAX_SIZE) {
            ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
            Untitles.closeResponse(response);
            return false;
        }

        boolean success = false;
        try {
            success = 0 < len ? processWithLength(response, len) : processWithoutLength(response);
        } catch (Error e) {
            LogUtil.e(TAG, "" + e);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
        } finally {
            Untitles.closeResponse(response);
        }

        return success;
    }

    private boolean processWithLength(Response response, long size) throws IOException {
        try {
            // The current array is reused only when its length already equals the expected size;
            // otherwise a new one is allocated.
            if (null == ref.bytes || size != ref.bytes.length) {
                ref.bytes = new byte[(int) size];
            }
        } catch (Error e) {
            LogUtil.e(TAG, "" + e);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }

        final byte[] buffer = ref.bytes;
        ref.bytesRead = 0;
        onStart(response);

        int total = 0;
        boolean ok = false;
        InputStream is = response.body().byteStream();
        ref.retry.reset();
        try {
            int read, offset = total;
            // Each read asks only for the space left in the array, so the loop ends when the array
            // is full or the stream ends. Example: with size 100, reads of 60 and then 40 bring
            // offset to 100, and the next call requests 0 bytes. A shorter body falls to the "read
            // less than length" check and becomes SizeError.
            while (0 < (read = is.read(buffer, offset, buffer.length - offset))) {
                offset += read;
                ref.bytesRead += read;
                ref.bytesTransfer += read;
                bytesCalculate += read;
                total += read;
                if (total > buffer.length) {
                    throw new IllegalStateException("read more than length");
                }
                onProgress(read);
            }
            if (total < buffer.length) {
                throw new IllegalStateException("read less than length");
            }
            onProgress(true, 0);
            ok = true;
        } catch (IOException e) {
            handleException(e, response);
            ref.bytes = null;
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        } finally {
            onEnd();
            is.close();
        }
        return ok;
    }

    private boolean processWithoutLength(Response response) throws IOException {
        boolean ok = false;
        byte[] buffer = new byte[1024 * 8];
        LinkedList<ByteUnit> list = new LinkedList<>();
        InputStream is = response.body().byteStream();

        ref.retry.reset();
        ref.bytesRead = 0;
        int total = 0, read;
        try {
            // A new buffer is allocated after each read because the list keeps a reference to the
            // previous one.
            while (0 < (read = is.read(buffer))) {
                ByteUnit unit = new ByteUnit(buffer, read);
                list.add(unit);
                ref.bytesRead += read;
                total += read;
                // Without a known length, the limit can only be checked while reading; returning
                // here still closes the stream in finally.
                if (total > MAX_SIZE) {
                    ref.finishState = ErrorState.SingleFileTooLargeForInternalMemory;
                    return false;
                }
                ref.bytesTransfer += read;
                onProgress(read);
                buffer = new byte[1024 * 8];
            }
            // The chunks are copied in order into one array of exactly bytesRead bytes, and each
            // chunk is released once it has been copied.
            if (null == ref.bytes || ref.bytesRead != ref.bytes.length) {
                ref.bytes = new byte[(int) ref.bytesRead];
            }
            int offset = 0;
            for (ByteUnit unit : list) {
                System.arraycopy(unit.bs, 0, ref.bytes, offset, unit.len);
                offset += unit.len;
                unit.clear();
            }
            list.clear();
            onProgress(true, total);
            ok = true;
        } catch (IOException e) {
            handleException(e, response);
            ref.bytes = null;
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        } finally {
            is.close();
        }
        return ok;
    }

}
