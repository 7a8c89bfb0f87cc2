/*
 * Parses a 206 multipart response in which one request fetched the ranges of a parent task and its
 * children. onResponse takes the boundary from Content-Type, then walks the body line by line. At
 * each boundary line it reads the part's Content-Type and Content-Range lines and checks the range
 * against the next task: the parent first, then multiChildTasks in order. toEach then writes the
 * part's body into memory or into that task's temp file. A missing header or a mismatched range
 * stops parsing and sets MultiRangeError on the parent.
 */
package com.dev.downloader.io;

import android.text.TextUtils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MultiRangeResponseIo extends AbstractResponseIo {
    private static final String TAG = MultiRangeResponseIo.class.getSimpleName();
    // 读取流最长长度限制,避免全部读入内存了
    private final long MAX_SIZE;

    MultiRangeResponseIo(ItemTask ref) {
        super(ref);
        MAX_SIZE = ref.downFile.base.ramlimit;
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException {
        super.onResponse(call, response);

        BufferedSource bs = response.body().source();

        int code = response.code();

        // Only a 206 Partial Content reply carries separate byte ranges.
        if (206 != code) {
            ref.finishState = ErrorState.MultiRangeError;
            bs.close();
            return false;
        }

        String contentType = response.header("content-type");

        if (TextUtils.isEmpty(contentType)) {
            LogUtil.e(TAG, "content type error - 1");
            ref.finishState = ErrorState.MultiRangeError;
            bs.close();
            return false;
        }

        String[] aged = contentType.split(";");
        if (0 >= aged.length) {
            LogUtil.e(TAG, "content type error - 2, " + contentType);
            ref.finishState = ErrorState.MultiRangeError;
            bs.close();
            return false;
        }

        // Parameters are split on ";" and trimmed, so "multipart/byteranges; boundary=abc" yields
        // "abc". If several boundary parameters appear, the last one wins.
        String boundary = null;
        for (String one : aged) {
            one = one.trim();
            if (one.startsWith("boundary=")) {
                boundary = one.replace("boundary=", "");
            }
        }

        if (TextUtils.isEmpty(boundary)) {
            LogUtil.e(TAG, "no boundary found - 3, " + contentType);
            ref.finishState = ErrorState.MultiRangeError;
            bs.close();
            return false;
        }

        // A boundary wrapped in double quotes is unwrapped so it can be found in the body lines.
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
            LogUtil.w(TAG, "this stupid cdn provided a stupid boundary");
        }

        onStart(response);
        boolean ok = false;
        try {
            String head = bs.readUtf8Line();
            boolean eachOk = true;
            int index = -1;
            // Lines without the boundary are skipped. A boundary line with no Content-Type after
            // it, such as the closing one, ends the loop and leaves eachOk unchanged.
            while (null != head) {
                if (head.contains(boundary)) {
                    String contentTypeLine = bs.readUtf8Line();
                    if (null == contentTypeLine || !contentTypeLine.contains("Content-Type")) {
                        LogUtil.i(TAG, "no Content-Type found, multi bytes end here");
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    String contentRangeLine = bs.readUtf8Line();
                    if (null == contentRangeLine || !contentRangeLine.contains("Content-Range")) {
                        LogUtil.e(TAG, "no Content-Range found - 4");
                        eachOk = false;
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    // Example: "Content-Range: bytes 360-1431039/559715666" becomes "360-1431039",
                    // giving first 360, last 1431040 and minus 1430680 bytes.
                    String one = contentRangeLine.replace("Content-Range:", "").trim();
                    if (one.contains("bytes ")) {
                        one = one.replace("bytes ", "").trim();
                    }
                    // When no "/" total is present, the whole remaining text is used as the range.
                    int pos = one.indexOf("/");
                    if (0 > pos) pos = one.length();
                    String oneAct = one.substring(0, pos).trim();
                    if (!oneAct.contains("-")) {
                        LogUtil.e(TAG, "no Content-Range invalid - 5");
                        eachOk = false;
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }
                    //bytes 360-1431039/559715666

                    String[] rng = oneAct.split("-");
                    long first = Long.parseLong(rng[0]);
                    long last = Long.parseLong(rng[1]) + 1;
                    long minus = last - first;

                    // skip the blank line after the part headers
                    bs.readUtf8Line();

                    ItemTask ti;
                    // index -1 maps the first part to the parent task; later parts map to the
                    // children in array order, so parts must arrive in that order.
                    if (0 > index) {
                        ti = ref;
                    } else {
                        ti = ref.multiChildTasks[index];
                    }
                    // The task's last must use the same exclusive end, one past the final byte,
                    // for this comparison to pass.
                    if (first != ti.downFile.first || last != ti.downFile.last) {
                        LogUtil.e(TAG, "return range not identical with item task");
                        eachOk = false;
                        ref.finishState = ErrorState.MultiRangeError;
                        break;
                    }

                    ti.downFile.onDlStart();
                    eachOk = toEach(response, bs, minus, ti);

                    index++;
                    if (!eachOk) {
                        ref.finishState = ti.finishState;
                        break;
                    }
                }

                head = bs.readUtf8Line();
                ok = false;
            }
            // The result is false only if a part's header, range or body failed; a body with no
            // boundary lines still returns true.
            ok = eachOk;
            onProgress(true, 0);
            bs.close();
            return ok;
        } catch (Exception e) {
            LogUtil.e(TAG, "" + e.getMessage());
            ref.finishState = ErrorState.WriteFileError;
        } finally {
            onEnd();
        }
        return ok;
    }

    private boolean toEach(Response response, BufferedSource bs, long len, ItemTask ref) throws IOException {
        // A part whose length differs from the task's known positive bytesTotal is rejected; a
        // non-positive bytesTotal skips this check.
        if (len != ref.bytesTotal && ref.bytesTotal > 0) {
            ref.finishState = ErrorState.MultiRangeError;
            return false;
        }

        if (ref.downFile.base.rammode) {
            return toEachRam(response, bs, len, ref);
        }

        return toEachFile(response, bs, len, ref);
    }

    /**
     * Each read asks only for the bytes still missing, so the following part's data stays in the
     * shared source. Exceeding ramlimit throws an IOException, which onResponse reports as
     * WriteFileError.
     */
    private boolean toEachRam(Response response, BufferedSource bs, long len, ItemTask ref) throws IOException {
        if (len > MAX_SIZE) {
            throw new IOException("max length reached");
        }

        try {
            ref.bytes = new byte[(int) len];
        } catch (Error e) {
            LogUtil.e(TAG, "" + e);
            ref.finishState = ErrorState.InternalMemoryNotEnough;
            return false;
        }

        byte[] buffer = ref.bytes;
        ref.bytesRead = 0;

        boolean ok = false;
        int total = 0;
        ref.retry.reset();
        try {
            int read, offset = total;
            while (0 < (read = bs.read(buffer, offset, buffer.length - offset))) {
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
            ok = true;
        } catch (IOException e) {
            handleException(e, ref, response);
        } catch (IllegalStateException e) {
            ref.finishState = ErrorState.SizeError;
        }
        return ok;
    }

    /**
     * Copies exactly len bytes from the shared source into the task's temp file, replacing its
     * contents, and counts them all at once. The sink is closed whether or not the write succeeds.
     */
    private boolean toEachFile(Response response, BufferedSource bs, long len, ItemTask ref) throws IOException {
        ref.bytesRead = 0;
        BufferedSink bsink = Okio.buffer(Okio.sink(new File(ref.downFile.tmpfilepath)));
        boolean ok = false;
        ref.retry.reset();
        try {
            bsink.write(bs, len);
            ref.bytesRead += len;
            ref.bytesTransfer += len;
            bytesCalculate += len;
            onProgress(len);
            ok = true;
        } catch (FileNotFoundException e) {
            ref.finishState = ErrorState.WriteFileError;
        } catch (Exception e) {
            handleException(e, ref, response);
        } finally {
            try {
                bsink.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }
}
