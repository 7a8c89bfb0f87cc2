/*
 * Buffers finished item tasks while group callbacks are on and flushes them as one batch through
 * CallbackAdapter.cbFinish. A flush happens when the count reaches callbackFinishCount, when the
 * time since the last flush reaches callbackFinishInterval, or when the adapter reports a
 * job-level state. In append mode it can also come from the Worker callback registered on the
 * first append that does not flush. concludeRam reports a RAM merge-mode item as a one-element
 * batch without buffering.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.thread.Worker;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FinishedTaskMerger {
    private final List<ItemTask> list = new LinkedList<ItemTask>();
    private final CallbackAdapter adapter;
    private final boolean appendMode;

    private long lastConcludeTime = 0l;
    private boolean timeRun = false;
    public FinishedTaskMerger(CallbackAdapter adapter){
        this.adapter = adapter;
        this.appendMode = adapter.task.base.appendmode;
    }

    public void append(ItemTask task){
        if(lastConcludeTime == 0L){
            lastConcludeTime = System.currentTimeMillis();
        }
        synchronized (this){
            list.add(task);
        }
        // Example: with a count of 10 the tenth append flushes; with an interval of 2000 an append
        // 2 s after the last flush flushes everything. Zero or negative settings disable that
        // check.
        long ts = list.size();
        long ctime = System.currentTimeMillis();
        if( ( adapter.callbackFinishCount>0 && ts>=adapter.callbackFinishCount ) ||
                ( adapter.callbackFinishInterval>0 && (ctime-lastConcludeTime)>=adapter.callbackFinishInterval ) ){
            conclude();
        }else{
            // In append mode registers at most one Worker callback until the next conclude resets
            // timeRun.
            if(!timeRun && appendMode){
                timeRun = true;
                Worker.getWorkerInstance().onConclude(this);
            }
        }
    }

    public long getCallbackFinishInterval(){
        return adapter.callbackFinishInterval;
    }

    /**
     * The batch code is the code of the last failed item, or Success when none failed, and
     * httpcode is -1. Example: three items with the second failed give count 3, failed 1, finished
     * false and that item's code.
     */
    public void conclude(){
        timeRun = false;
        lastConcludeTime = System.currentTimeMillis();
        long bytes = adapter.getCallbackBytes();
        synchronized (this){
            if(list.size()>0){
                JSONArray jsonarr = new JSONArray();
                short code = ErrorState.Success.code;
                boolean stat = true;
                int cnt = list.size();
                int failed = 0;
                for(ItemTask task : list){
                    if(ErrorState.Success != task.finishState){
                        failed++;
                        code = task.finishState.code;
                        stat = false;
                    }
                    jsonarr.put(adapter.newTaskJson(task));
                }
                adapter.cbFinish(jsonarr,code,(short)-1,bytes,stat,cnt, failed);
                list.clear();
            }
        }

    }

    // ram模式+合并模式下单个任务直接完成
    public static void concludeRam(CallbackAdapter adapter, ItemTask task, long bytes) {
        JSONArray jsonarr = new JSONArray();
        jsonarr.put(adapter.newTaskJson(task));
        boolean stat = (task.finishState==ErrorState.Success) ? true : false;
        int failed = stat ? 0 : 1;
        JSONObject jsonCallback = new JSONObject();
        try {
            jsonCallback.putOpt("filebytes",task.bytes);
            jsonCallback.putOpt("filesize",null!=task.bytes ? task.bytes.length : -1);
        }catch (Exception e){}
        task.bytes = null;
        // Uses the item's own httpCode and the caller's byte count, with filesize already set so
        // cbFinish keeps it.
        adapter.cbFinish(jsonCallback,jsonarr,task.finishState.code, task.httpCode, bytes, stat,jsonarr.length(),failed);
    }
}
