/*
 * Writes a response body into the task's temporary file from the start every time, with no resume.
 * onResponse resets the retry counter and wraps the copy in onStart and onEnd. It closes the
 * response whatever the outcome and returns true only when onResponseWithProgress finishes the
 * copy. The chunked loop in writeAll updates the task's counters and the inherited bytesCalculate
 * on each read before it calls onProgress.
 */
package com.dev.downloader.io;

import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.Buffer;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;
import com.netease.ntunisdk.okio.Source;

import java.io.File;
import java.io.IOException;

public class SinkResponseIo extends AbstractResponseIo
{
    private static final String TAG = SinkResponseIo.class.getSimpleName();

    /**
     * Package-private, so only classes in this package can construct it.
     */
    SinkResponseIo(ItemTask task)
    {
        super(task);
    }

    @Override
    public boolean onResponse(Call call, Response response) throws IOException
    {
        super.onResponse(call, response);

        boolean finish = false;
        ref.retry.reset();
        try
        {
            onStart(response);
            // An exception from opening the file or copying goes to handleException and leaves
            // finish false.
            finish = onResponseWithProgress(call, response);
        }
        catch (Exception e)
        {
            handleException(e, response);
        }
        finally
        {
            onEnd();
            // Closes the response in every case, including when the copy threw before its own
            // close calls ran.
            Untitles.closeResponse(response);
        }

        return finish;
    }

    private boolean onResponseWithProgress(Call call, Response response) throws IOException
    {
        File file = new File(ref.downFile.tmpfilepath);
        BufferedSource source = response.body().source();
        // Okio.sink truncates any existing file, which is why bytesRead is set to 0 to match.
        BufferedSink sink = Okio.buffer(Okio.sink(file));

        ref.bytesRead = 0;
        writeAll(sink, Okio.buffer(source));
        sink.close();
        source.close();

        return true;
    }

    /**
     * Writes all buffered data from this source to {@code sink}.
     */
    private void writeAll(BufferedSink sink, Source source) throws IOException
    {
        Buffer buffer = sink.buffer();
        // Reads up to 8 * 1024 bytes at a time straight into the sink's buffer and emits full
        // segments to the file as they fill.
        for (long bytesRead; (bytesRead = source.read(buffer, 8 * 1024)) != -1; )
        {
            sink.emitCompleteSegments();

            ref.bytesRead += bytesRead;
            ref.bytesTransfer += bytesRead;
            bytesCalculate += bytesRead;
            onProgress(bytesRead);
        }
        onProgress(true, 0);
    }
}
