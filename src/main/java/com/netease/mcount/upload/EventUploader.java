/*
 * Keeps pending logs in the local database and uploads them in batches for each project.
 * uploadPendingLogs first deletes events older than the configured expiry. It then fetches up to
 * maxItemsOneRound events for each project and sends them in slices of uploadBatch, deleting a
 * slice only after its upload returns without throwing. saveLog inserts one log and then trims the
 * store by however many events exceed maxCacheItems.
 */
package com.netease.mcount.upload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.DRPFAgent;
import com.netease.mcount.util.CommonUtil;
import com.netease.mcount.util.DrpfPayloadBuilder;
import com.netease.mcount.storage.db.DrpfDbManager;
import com.netease.mcount.upload2.DrpfUploadTask;
import com.netease.mcount.upload2.UploadException;

import java.util.List;
import java.util.Set;

@SuppressWarnings("all")
public class EventUploader {

    public static void uploadPendingLogs(Context context) {
        DRPFAgent agent = DRPFAgent.getInst();
        // expireTime is multiplied by 1000 before it is subtracted from now(), e.g. the default
        // 604800 moves the cutoff back by 604800000.
        UploadConfig config = agent.getConfig();
        //remove all the expired logs.
        DrpfDbManager.getInstance(context).deleteEventsBefore(CommonUtil.now() - config.expireTime * 1000);

        Set<String> projects = DRPFAgent.getInst().getProjects();
        CommonUtil.log("DRPFEventController: projects: " + projects);
        for (String project : projects) {
            uploadProjectLogs(context, config, project);
        }
    }

    private static void uploadProjectLogs(Context context, final UploadConfig config, final String project) {
        CommonUtil.log("DRPFEventController: uploadLogsImpl: " + project);
        if (TextUtils.isEmpty(project)) {
            CommonUtil.log("DRPFEventController: uploadLogsImpl: project is empty");
            return;
        }
        final String url = DrpfPayloadBuilder.getDrpfUrl(project);
        if (TextUtils.isEmpty(url)) {
            CommonUtil.log("DRPFEventController: uploadLogsImpl: url is empty");
            return;
        }

        List<PendingLog> pendingLogs = DrpfDbManager.getInstance(context).queryEvents(project, config.maxItemsOneRound);

        if (pendingLogs == null || pendingLogs.size() == 0) {
            return;
        }

        int totalSize = pendingLogs.size();
        int uploadBatchSize = config.uploadBatch;
        // With 120 logs and uploadBatch 50, the slices are [0,50), [50,100) and [100,120), because
        // toIdx is capped at totalSize. uploadBatch must be positive for the loop to advance.
        for (int i = 0; i < totalSize; i = i + uploadBatchSize) {
            int fromIdx = i;
            int toIdx = i + uploadBatchSize > totalSize ? totalSize : i + uploadBatchSize;
            try {
                // subList is a view over pendingLogs, and the same view is passed to both the
                // upload and the delete.
                List<PendingLog> thisLogs = pendingLogs.subList(fromIdx, toIdx);
                //make the api call
                DrpfUploadTask task = new DrpfUploadTask(url);
                task.upload(thisLogs);
                DrpfDbManager.getInstance(context).deleteEvents(thisLogs);
            } catch (UploadException e) {
                CommonUtil.log("DRPFEventController: uploadLogs: ApiCallException: " + e.getErrorMessage());
            } catch (Exception e) {
                CommonUtil.logException(e);
            }
        }
    }

    public static void saveLog(Context context, PendingLog log) {
        try {
            DrpfDbManager.getInstance(context).insertEvent(log);

            UploadConfig config = DRPFAgent.getInst().getConfig();

            // Counted after the insert, e.g. 10001 stored with maxCacheItems 10000 gives 1 to
            // trim.
            long toDeletedSize = DrpfDbManager.getInstance(context).countEvents() - config.maxCacheItems;
            //trim the old logs if the cache size larger than maxCacheItems.
            if (toDeletedSize > 0) {
                DrpfDbManager.getInstance(context).trimEvents(toDeletedSize);
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
    }

    public static boolean isCacheEmpty(Context context) {
        return DrpfDbManager.getInstance(context).countEvents() <= 0;
    }
}
