/*
 * Streams one HTTP response body into the task's temporary file, either resuming after the bytes
 * already on disk or starting over. onResponse picks the mode from the status code and the file's
 * current length, resets the retry counter, and wraps the copy in the base class's onStart and
 * onEnd. writeAll moves data in chunks of at most BUF_SIZE bytes. It adds each chunk to the task's
 * shared counters bytesRead and bytesTransfer and to the inherited bytesCalculate before it
 * reports progress. The return value tells the caller whether the whole body was written.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.Buffer;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Source;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class RandomResponseIo extends AbstractResponseIo
{
    private static final String TAG = RandomResponseIo.class.getSimpleName();
    private static final int BUF_SIZE = 8 * 1024;

    public RandomResponseIo(ItemTask task)
    {
        super(task);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException
    {
        // A 416 response returns true here before super.onResponse runs, so no file is opened and
        // neither the counters nor the retry state change.
        if (416 == response.code())
        {
            // 416时不写文件，直接返回true
            return true;
        }

        super.onResponse(call, response);

        boolean finish = false;
        try
        {
            File file = new File(ref.downFile.tmpfilepath);

            BufferedSource source = response.body().source();
            BufferedSink sink;
            // Resuming needs both a 206 status and a non-empty file: with a 206 and a 4000-byte
            // file, bytesRead starts at 4000 and new data is appended; a 200, or a 206 onto an
            // empty or absent file, truncates the file and counts from zero.
            if ((HttpURLConnection.HTTP_PARTIAL == response.code()) && (file.length() > 0))
            {
                // 返回了partial的响应，且本地文件非空，从本地文件长度处续写
                ref.bytesRead = file.length();
                sink = Okio.buffer(Okio.appendingSink(file));
            }
            else
            {
                // 服务器并没返回partial响应，或者本地没有文件，直接重新下载
                ref.bytesRead = 0;
                sink = Okio.buffer(Okio.sink(file));
            }

            // Runs only after the sink has opened; if opening fails, control jumps to the outer
            // catch and the retry state is left as it was.
            ref.retry.reset();
            try
            {
                onStart(response);
                writeAll(sink, source);
                finish = true;
            }
            catch (Exception e)
            {
                // A failed copy goes to handleException together with the response, and finish
                // stays false.
                handleException(e, response);
            }
            finally
            {
                // onEnd runs whether or not the copy succeeded, and before the streams close; a
                // failure while closing is only printed and does not change the result.
                onEnd();

                try
                {
                    sink.close();
                    source.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "" + e.getMessage());
            // Failures outside the copy, such as opening the sink, mark the task WriteFileError
            // and return false.
            ref.finishState = ErrorState.WriteFileError;
        }

        return finish;
    }

    /**
     * Writes all buffered data from this source to {@code sink}.
     */
    private void writeAll(BufferedSink sink, Source source) throws IOException
    {
        Buffer buffer = sink.buffer();
        // Each read goes straight into the sink's own buffer, so no extra copy is made;
        // emitCompleteSegments passes full segments on to the file, and the partial tail stays
        // buffered until close flushes it.
        for (long bytesRead; (bytesRead = source.read(buffer, BUF_SIZE)) != -1; )
        {
            sink.emitCompleteSegments();

            ref.bytesRead += bytesRead;
            ref.bytesTransfer += bytesRead;
            bytesCalculate += bytesRead;
            onProgress(bytesRead);
        }
        // The final call reports completion once the source returns -1.
        onProgress(true, 0);
    }
}
