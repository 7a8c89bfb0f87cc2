/*
 * On the logger Worker's thread, resends each report saved under the ids listed in KEY_STORE_IDS.
 * Stored values are Base64 text, decoded to a string before resending. Each entry is removed, then
 * the id list itself, and finally ReportTask.resendAll handles the rest.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.thread.Worker;

import java.util.Set;

/**
 * resends the reports of a former run: the ones saved mid-job and the ones that failed to send
 */
public class ReportInitialization {
    private static final String TAG = "ReportInitialization";

    public static void doInitially() {
        Worker.getLoggerInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Set<String> ids = ReportInfo.idToSet(SpUtil.getString(ReportInfo.KEY_STORE_IDS, ""));
                    for (String id : ids) {
                        String stored = SpUtil.getString(id, null);
                        if (!TextUtils.isEmpty(stored)) {
                            ReportTask.resend(new String(Base64.decode(stored, Base64.NO_WRAP)));
                        }
                        // Removed after its resend call whether or not it held text, so stale ids
                        // do not pile up.
                        SpUtil.append(id, null);
                    }
                    SpUtil.append(ReportInfo.KEY_STORE_IDS, null);
                } catch (Throwable e) {
                    // An error here skips the remaining ids and leaves the id list stored.
                    LogUtil.e(TAG, "doInitially: " + e);
                }
                // Outside the try, so it runs even when reading the stored ids fails.
                ReportTask.resendAll();
            }
        });
    }
}
