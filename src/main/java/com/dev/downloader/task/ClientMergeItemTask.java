/*
 * Wraps an existing item task. When that task is the parent of a merged multi-range request,
 * finish, error and CDN-size handling are passed on to its child tasks. The constructor takes over
 * the source task's range, children, report and callback, then works out taskSize from the range
 * string. onFinish runs the parent's own finish either before or after the children, depending on
 * the merge-file-block flag. onError moves the parent and each unfinished child to another mirror,
 * drops their Parent state, restarts them, and then discards the child list.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.okhttp3.Response;

public class ClientMergeItemTask extends ItemTask {
    /**
     * Length of the merged range, end minus start taken from multiRange; stays 0 when the range
     * cannot be parsed.
     */
    public long taskSize = 0;

    /**
     * The children, report and callback are assigned by reference, so the wrapper and the source
     * task share the same child objects.
     */
    public ClientMergeItemTask(ItemTask task){
        super(task.downFile,task.groupRef.get());

        this.multiRangeState = task.multiRangeState;
        this.multiRange = task.multiRange;
        this.multiChildTasks = task.multiChildTasks;
        this.groupReport = task.groupReport;
        this.callback = task.callback;

        setTaskSize();
    }

    /**
     * Expects multiRange as "start-end". For "100-1099" taskSize becomes 999, because one is not
     * added to the difference. Any parse failure, such as a null range or a missing dash, is
     * swallowed and leaves taskSize at 0.
     */
    private void setTaskSize(){
        try {
            String[] splitArr = multiRange.split("-");
            taskSize = Long.parseLong(splitArr[1]) - Long.parseLong(splitArr[0]);
        } catch (Exception e){}
    }

    @Override
    protected void onDealBeforeFinish() {
        // Children need their pre-finish work only when this task is a parent; the base pre-finish
        // then runs for the parent itself.
        if (MultiRangeState.Parent == this.multiRangeState){
            for(ItemTask childTask : multiChildTasks)
                childTask.onDealBeforeFinish();
        }
        super.onDealBeforeFinish();
    }

    public void onFinish() {
        boolean isMergefileBlock = this.downFile.base.mergefileblock;

        //合并模式下，finish时机由所有分段都收到网络返回后再执行
        if(!isMergefileBlock)  super.onFinish();

        // Each child inherits the parent's HTTP code before its own onFinish runs, so child finish
        // handling sees the merged response's status.
        if (MultiRangeState.Parent == this.multiRangeState){
            LogUtil.i(getClass().getSimpleName(), "onFinish - " + this.finishState);

            for(ItemTask childTask : multiChildTasks){
                childTask.httpCode = this.httpCode;
                childTask.onFinish();
            }
        }

        //合并模式下，onFinish到最后执行
        if(isMergefileBlock)  super.onFinish();
    }


    @Override
    public void onError() {
        if (MultiRangeState.Parent == this.multiRangeState){
            LogUtil.w(getClass().getSimpleName(), "onError - "+ this.finishState);
            ConfigModel3 config = downFile.base.config;
            // The original mirror index is kept so that only children still on that same mirror
            // are switched; a null config sets the index to -1.
            short orgMirrorIdx = this.downFile.getMirrorIndex();
            downFile.setMirrorIndex( (null == config) ?
                    (short) -1 : config.changeIndex(downFile.targeturl, orgMirrorIdx, downFile.mirrorBit));
            // Leaving Parent state sends later callbacks on this task down the non-parent
            // branches, which delegate to the base class.
            this.multiRangeState = MultiRangeState.None;

            this.bytes = null;
            downFile.resetSingleMergeFile();
            restartWithState();

            for(ItemTask childTask : multiChildTasks){

                // Outside merge-file-block mode, a child that already succeeded is simply
                // finished. In that mode, or when the child failed, its temp file and buffer are
                // dropped and it restarts without Parent state.
                if ( !downFile.base.mergefileblock
                        && ErrorState.Success == childTask.finishState ) {
                    childTask.onFinish();
                } else {
                    if (orgMirrorIdx == childTask.downFile.getMirrorIndex())
                        childTask.downFile.setMirrorIndex( (null == config) ?
                                (short) -1 : config.changeIndex(childTask.downFile.targeturl, orgMirrorIdx, childTask.downFile.mirrorBit));
                    childTask.multiRangeState = MultiRangeState.None;

                    childTask.downFile.tryDeleteTmp();
                    childTask.bytes = null;

                    childTask.restartWithState();
                }
            }
            // After this, markCdnDownloadedSize and onFinish no longer reach the children, since
            // they iterate only in Parent state, which was left above.
            multiChildTasks = null;
        } else {
            super.onError();
        }
    }

    @Override
    protected void markCdnDownloadedSize(Response response) {
        // In Parent state the size recorded for the response host is the parent's bytesRead plus
        // every child's. For example, a parent with 400 and children with 300 and 300 give 1000.
        if (MultiRangeState.Parent == this.multiRangeState){
            if(groupReport != null && groupReport.cdnStatistics != null) {
                long mergeCdnSize = 0;
                mergeCdnSize = bytesRead;
                for(ItemTask childTask : multiChildTasks){
                    mergeCdnSize += childTask.bytesRead;
                }
                //get host from response url
                groupReport.cdnStatistics.markSize(response.request().url().host(), mergeCdnSize);
            }
        } else {
            super.markCdnDownloadedSize(response);
        }
    }

    /**
     * Logs the merged range length, computed the same way as taskSize; any parse failure is
     * silently ignored.
     */
    public void print(){
        try{
            if( multiRange != null){
                String[] splitArr = multiRange.split("-");
                LogUtil.i("Merger", "size after merge: " + (Long.parseLong(splitArr[1]) - Long.parseLong(splitArr[0])));
            }
        } catch (Throwable throwable){

        }
    }

}
