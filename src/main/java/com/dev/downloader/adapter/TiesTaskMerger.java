/*
 * Merges a multi-range parent task and its child tasks into a single finish callback, once for
 * tasks written to a file and once for tasks held in memory. Each method walks the parent first
 * and then its children in list order. Every piece gets an offset equal to the sum of the sizes
 * before it, and failures are tallied along the way. The merged JSON is then passed to the shared
 * CallbackAdapter's cbFinish.
 */
package com.dev.downloader.adapter;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.task.ItemTask;

import org.json.JSONArray;
import org.json.JSONObject;

class TiesTaskMerger {

    private final CallbackAdapter adapter;

    TiesTaskMerger(CallbackAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * file模式多文件下载结束.合并后再回调
     */
    void processFile(ItemTask task) {
        // Only the parent reports. Child and non-range tasks return here without any callback, so
        // children are reported solely through their parent's list.
        if (MultiRangeState.Parent != task.multiRangeState) {
            return;
        }
        try {
            long callbackBytes = adapter.getCallbackBytes();
            // The parent counts as one error when it did not succeed. Errcode and httpcode start
            // from the parent and are overwritten by each failing child, so the last failing child
            // in the list decides them.
            int errorCount = ErrorState.Success != task.finishState ? 1 : 0;
            boolean suc = errorCount == 0;
            int total = 0;

            JSONArray dlfilesJA = new JSONArray();
            short errcode = task.finishState.code;
            short httpcode = task.httpCode;

            int endOfs = (int) task.downFile.size();
            JSONObject dlfileJO = newTaskJson(task, 0, endOfs);
            dlfileJO.putOpt("filename", task.downFile.wholefilepath);
            dlfilesJA.put(dlfileJO);
            total += endOfs;

            // Offsets accumulate. For example, a parent of 100 bytes with children of 50 and 30
            // gives entries at offsets 0, 100 and 150, and a filesize of 180.
            for (ItemTask childTask : task.multiChildTasks) {
                if(ErrorState.Success != childTask.finishState){
                    errorCount++;
                    errcode = childTask.finishState.code;
                    httpcode = childTask.httpCode;
                    suc = false;
                }
                int eachOfs = (int) childTask.downFile.size();
                dlfileJO = newTaskJson(childTask, endOfs, eachOfs);
                // Every entry carries the parent's path, so all pieces name the same file.
                dlfileJO.putOpt("filename", task.downFile.wholefilepath);
                dlfilesJA.put(dlfileJO);
                endOfs += eachOfs;
                total += eachOfs;
            }

            JSONObject resultJO = new JSONObject();
            resultJO.putOpt("filesize", total);

            // The file count passed is the entry count: one for the parent plus one per child. Any
            // exception above is swallowed, and then no finish callback is sent.
            adapter.cbFinish(resultJO, dlfilesJA, errcode, httpcode, callbackBytes, suc, dlfilesJA.length(), errorCount);
        } catch (Exception ignore) {
        }
    }

    /**
     * ram模式多文件下载结束.内存的bytes设置给第一个,其他任务合并给他
     */
    void processRam(ItemTask task) {
        if (MultiRangeState.Parent != task.multiRangeState) {
            return;
        }
        JSONObject resultJO = new JSONObject();
        try {
            long callbackBytes = adapter.getCallbackBytes();
            int errorCount = ErrorState.Success != task.finishState ? 1 : 0;
            boolean suc = errorCount == 0;
            int total = 0;

            JSONArray dlfilesJA = new JSONArray();
            short errcode = task.finishState.code;
            short httpcode = task.httpCode;

            int endOfs = (int) task.downFile.size();
            dlfilesJA.put(newTaskJson(task, 0, endOfs));
            total += endOfs;

            for (ItemTask childTask : task.multiChildTasks) {
                if(ErrorState.Success != childTask.finishState){
                    errorCount++;
                    errcode = childTask.finishState.code;
                    httpcode = childTask.httpCode;
                    suc = false;
                }
                int eachOfs = (int) childTask.downFile.size();
                dlfilesJA.put(newTaskJson(childTask, endOfs, eachOfs));
                endOfs += eachOfs;
                total += eachOfs;
            }

            // putOpt leaves the key out when bytes is null. The task then drops its own reference,
            // so the buffer stays reachable through the result object.
            resultJO.putOpt("filebytes", task.bytes);
            resultJO.putOpt("filesize", total);
            task.bytes = null;

            adapter.cbFinish(resultJO, dlfilesJA, errcode, httpcode, callbackBytes, suc, dlfilesJA.length(), errorCount);
        } catch (Exception ignore) {
        }
    }

    /**
     * Adds offset and filesize to the adapter's per-task JSON, replacing any values it already
     * held under those keys.
     */
    private JSONObject newTaskJson(ItemTask task, int offset, int size) {
        JSONObject infoJO = adapter.newTaskJson(task);
        try {
            infoJO.putOpt("offset", offset);
            infoJO.putOpt("filesize", size);
        } catch (Exception ignore) {
        }
        return infoJO;
    }
}
