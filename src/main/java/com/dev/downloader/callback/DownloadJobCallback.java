/*
 * Receives job-level progress and finish reports, each passed as a JSON object.
 */
package com.dev.downloader.callback;

import org.json.JSONObject;

public interface DownloadJobCallback {

    void onProgress(JSONObject data);

    void onFinish(JSONObject data);
}
