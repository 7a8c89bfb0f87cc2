/*
 * Verifies the hashes of a multi-range download in which one parent task fetched the data for
 * itself and its child tasks as one contiguous block. process reads the block from memory when the
 * base model's rammode is set and from the whole temporary file otherwise. A child task only
 * reports its own finishState, turning Ready into Success. The parent checks its own range first
 * and then each child's range in multiChildTasks order, with each range starting where the
 * previous one ended. One hashImpl, made for the file's chf, is reused and reset between ranges.
 */
package com.dev.downloader.io;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.hash.HashBytesFactory;
import com.dev.downloader.hash.HashBytesInterface;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.FileInputStream;
import java.io.IOException;

public class TieMergeFileIo extends AbstractDownFileIo
{
    private static final String TAG = TieMergeFileIo.class.getSimpleName();

    /**
     * The task being verified; the inherited downFile is this task's downFile.
     */
    private final ItemTask ref;
    public TieMergeFileIo(ItemTask task)
    {
        super(task.downFile);
        ref = task;
    }

    @Override
    public ErrorState process(Response response)
    {
        if (ref.downFile.base.rammode)
        {
            return processRam();
        }
        else
        {
            return processFile();
        }
    }
    
    /**
     * Shared by both paths: processFile creates a new one on every call, while ramBytesHash
     * creates it only on first use and resets it after that.
     */
    private HashBytesInterface hashImpl;
    public ErrorState processRam()
    {
        if (MultiRangeState.Child == ref.multiRangeState)
        {
            // A child does no hashing of its own, because the parent hashes the child's range in
            // its loop.
            if (ref.finishState == ErrorState.Ready)
                return ErrorState.Success;
            else
                return ref.finishState;
        }
        else if (MultiRangeState.None == ref.multiRangeState)
        {
            LogUtil.e(TAG, "MultiRangeState.None must not happen here.");
            return ErrorState.Success;
        }

        int len = (int) ref.downFile.size();
        byte[] bytes = ref.bytes;
        int offset = 0;
        boolean success = false;
        // When isHashEquals matches the literal "NotMD5", the range passes without any hash being
        // computed.
        if (ref.downFile.isHashEquals("NotMD5"))
        {
            success = true;
        }
        else if (ref.downFile.isHashEquals(ramBytesHash(bytes, offset, len)))
        {
            success = true;
        }

        if (!success)
        {
            return ErrorState.HashError;
        }
        else
        {
            LogUtil.i(TAG, "hash check pass: " + ref);
        }

        // The offset grows by the previous length before len is replaced: with a parent of size
        // 100 and children of 50 and 30, the ranges start at 0, 100 and 150.
        for (ItemTask item : ref.multiChildTasks)
        {
            offset += len;
            len = (int) item.downFile.size();
            success = false;
            if (item.downFile.isHashEquals("NotMD5"))
            {
                success = true;
            }
            else if (item.downFile.isHashEquals(ramBytesHash(bytes, offset, len)))
            {
                success = true;
            }

            if (!success)
            {
                // A failing child marks every child HashError, not only the one that failed; a
                // failure in the parent's own range above returns without touching the children.
                for (ItemTask item2 : ref.multiChildTasks)
                {
                    item2.finishState = ErrorState.HashError;
                }

                return ErrorState.HashError;
            }
            else
            {
                LogUtil.i(TAG, "hash check pass: " + item);
            }
        }

        return ErrorState.Success;
    }

    public ErrorState processFile()
    {
        if (MultiRangeState.Child == ref.multiRangeState)
        {
            if (ref.finishState == ErrorState.Ready)
                return ErrorState.Success;
            else
                return ref.finishState;
        }
        else if (MultiRangeState.None == ref.multiRangeState)
        {
            LogUtil.e(TAG, "MultiRangeState.None must not happen here.");
            return ErrorState.Success;
        }

        FileInputStream in = null;
        try
        {
            int len = (int) ref.downFile.size();
            // One 8192-byte buffer and one stream serve all ranges, so each fileRangeHash call
            // continues where the previous one stopped, and the ranges must lie in the file in the
            // same order the loop visits them.
            byte[] tmpData = new byte[8192];
            in = new FileInputStream(ref.downFile.tmpwholefilepath);
            hashImpl = HashBytesFactory.createImpl(downFile.chf);
            boolean success = false;
            if (downFile.isHashEquals("NotMD5"))
            {
                success = true;
            }
            else if (downFile.isHashEquals(fileRangeHash(len, tmpData, in)))
            {
                success = true;
            }

            if (!success)
            {
                return ErrorState.HashError;
            }
            else
            {
                LogUtil.i(TAG, "hash check pass: " + ref);
            }

            for (ItemTask item : ref.multiChildTasks)
            {
                len = (int) item.downFile.size();
                success = false;
                if (item.downFile.isHashEquals("NotMD5"))
                {
                    success = true;
                }
                else if (item.downFile.isHashEquals(fileRangeHash(len, tmpData, in)))
                {
                    success = true;
                }

                if (!success)
                {
                    for (ItemTask item2 : ref.multiChildTasks)
                    {
                        item2.finishState = ErrorState.HashError;
                    }

                    return ErrorState.HashError;
                }
                else
                {
                    LogUtil.i(TAG, "hash check pass: " + item);
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "" + e);
            // Any read or hash error, including a file that ends early, marks all children
            // HashError.
            for (ItemTask item2 : ref.multiChildTasks)
            {
                item2.finishState = ErrorState.HashError;
            }

            return ErrorState.HashError;
        }
        finally
        {
            // Runs on every exit, including the early HashError returns inside the try.
            Untitles.closeInputStream(in);
        }

        return ErrorState.Success;
    }

    private String fileRangeHash(int len, byte[] tmpData, FileInputStream in)
            throws IOException
    {
        hashImpl.reset();
        // Each read asks for no more than the remaining length, so the stream never moves past
        // this range: for len 10000 the reads ask for 8192 and then 1808 bytes, which leaves the
        // stream at the start of the next range.
        int index = Math.min(tmpData.length, len);
        for (; len > 0;)
        {
            int tmp = in.read(tmpData, 0, index);
            if (tmp > 0)
            {
                hashImpl.update(tmpData, 0, tmp);
                len -= tmp;
                index = Math.min(tmpData.length, len);
            }
            else
            {
                // A read that returns no data before len reaches zero means the file is shorter
                // than the ranges' sizes add up to.
                throw new IOException("read EOF but hash check not finished");
            }
        }

        return hashImpl.getResult();
    }

    private String ramBytesHash(byte[] bytes, int off, int len)
    {
        // Created here on first use because processRam, unlike processFile, does not create it.
        if (hashImpl == null)
        {
            hashImpl = HashBytesFactory.createImpl(downFile.chf);
        }
        else
        {
            hashImpl.reset();
        }
        
        // Hashes the slice of len bytes starting at off in one call.
        return hashImpl.getResult(bytes, off, len);
    }
}
