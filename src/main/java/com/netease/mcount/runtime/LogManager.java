/*
 * Moves cached event records between the local database and the upload task, using limits from the
 * app's CacheConfig. saveLog inserts a record and then trims the table back to maxCacheItems.
 * uploadLogs drops expired records, fetches one round of at most maxItemsPerRound records and
 * uploads them in slices of uploadBatch, deleting each slice once it is sent. AlarmScheduler polls
 * isCacheEmpty and calls uploadLogs on each tick.
 */
package com.netease.mcount.runtime;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.event.EventRecord;
import com.netease.mcount.storage.db.McountDbManager;
import com.netease.mcount.upload2.ClientLogUploadTask;
import com.netease.mcount.upload2.UploadException;
import com.netease.mcount.util.CommonUtil;

import java.util.List;

public class LogManager {
    public static void uploadLogs(Context context, String appKey, String appName) {
        CacheConfig cacheConfig = ConfigHolder.getInstance(appKey, appName).loadConfig(context);
        final boolean uploadWhenOnlyWifi = cacheConfig.uploadOnlyWifi;  // 是否Wifi下才能上传
        if (!uploadWhenOnlyWifi || CommonUtil.isWifiConnected(context)) {
            // 删除过期日志
            McountDbManager.getInstance(context, appKey, appName).deleteEventsBefore(CommonUtil.now() - cacheConfig.expireTime * 1000L);

            List<EventRecord> eV = McountDbManager.getInstance(context, appKey, appName).queryEvents(cacheConfig.maxItemsPerRound);  // 按批查询记录
            if (eV != null && eV.size() != 0) {  // 批次有结果
                int size = eV.size();
                int uploadBatch = cacheConfig.uploadBatch;  // 上传批次
                List<EventRecord> toUpload;
                // one and two bound the current slice; with 120 records and uploadBatch 50 the
                // slices are [0,50), [50,100) and [100,120), the last cut short by Math.min.
                int one = 0;
                int two = uploadBatch;  //  截取批次数
                while (one < size) {  // 一批次内按上传下批次再截取
                    try {
                        toUpload = eV.subList(one, Math.min(two, size));
                        new ClientLogUploadTask(context, appKey, appName).upload(toUpload);  // 直接为上传
                        // Reached only if upload returns normally, so a failed slice stays in the
                        // database for a later round.
                        McountDbManager.getInstance(context, appKey, appName).deleteEvents(toUpload);  // 上传完成即从本地删除
                    } catch (UploadException apiCallException) {
                        CommonUtil.log(appKey, appName, "uploadLogs: ApiCallException: " + apiCallException.getErrorMessage());
                    } catch (Exception e) {
                        CommonUtil.logException(e);
                    }
                    // Advances even after a failure, so one bad slice doesn't block the rest of
                    // the round.
                    one += uploadBatch;  // 循环处理下批次
                    two += uploadBatch;
                }
            } else {
                McountDbManager.getInstance(context, appKey, appName).deleteAllEvents();  // 一批都没有，即无日志执行
            }
        } else {
            CommonUtil.log(appKey, appName, "logs can only be uploaded in wifi.");
        }
    }

    public static void saveLog(Context context, String appKey, String appName, EventRecord eventRecord) {
        try {
            McountDbManager.getInstance(context, appKey, appName).insertEvent(eventRecord);  // 先插入单条日志
            CacheConfig cacheConfig = ConfigHolder.getInstance(appKey, appName).loadConfig(context);  // 再读取缓存配置
            long countEvents = McountDbManager.getInstance(context, appKey, appName).countEvents();  // 再查询全部日志
            // E.g. 10 005 records against the default limit of 10 000 gives 5 to trim; zero or
            // less removes nothing.
            long deleteCount = countEvents - cacheConfig.maxCacheItems;  // 超过上限的数量即为剪枝数
            if (deleteCount > 0) {  // 整个库做剪枝
                McountDbManager.getInstance(context, appKey, appName).trimEvents(deleteCount);
            }
        } catch (Exception e) {
            CommonUtil.logException(e);
        }
    }

    public static boolean isCacheEmpty(Context context, String appKey, String appName) {
        long eventRecordCount = McountDbManager.getInstance(context, appKey, appName).countEvents();
        return eventRecordCount <= 0;
    }

    public static void cleanExpiredLogs(Context context, String appKey, String appName) {
        CacheConfig cacheConfig = ConfigHolder.getInstance(appKey, appName).loadConfig(context);
        // A disabled cache keeps nothing, not even unexpired records.
        if (!cacheConfig.enabled) {
            // 未启用缓存，删除所有未上传的
            McountDbManager.getInstance(context, appKey, appName).deleteAllEvents();
        } else {
            // 删除过期日志
            McountDbManager.getInstance(context, appKey, appName).deleteEventsBefore(CommonUtil.now() - cacheConfig.expireTime * 1000L);

            List<String> excludeKeys = cacheConfig.excludeKeys;
            if (excludeKeys != null && !excludeKeys.isEmpty()) {
                // 删除配置的事件缓存
                for (String key : excludeKeys) {
                    // Empty or null keys are skipped.
                    if (!TextUtils.isEmpty(key))
                        McountDbManager.getInstance(context, appKey, appName).deleteEventsByKey(key);
                }
            }
        }
    }
}
