/*
 * Sends download-lifecycle reports as JSON POST bodies, checking the project's ConfigModel3 first,
 * which can disable reporting or supply a report URL. A report goes through Messenger when it is
 * ready, otherwise as an asynchronous HTTP call through DownloadClient. Reports that fail for lack
 * of network, an IOException or a non-success response are stored through SpUtil as Base64 records
 * numbered by the "report_fail_cnt" counter. resendAll later replays these records synchronously,
 * newest first, and stops at the first one that fails.
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.plugin.Messenger;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.MediaType;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.RequestBody;
import com.netease.ntunisdk.okhttp3.Response;
import com.netease.ntunisdk.okio.BufferedSink;

import java.io.IOException;

import org.json.JSONObject;

public class ReportTask {
    private static final String TAG = ReportTask.class.getSimpleName();
    /**
     * Source of the payload, the target URL and the group task that every send reads.
     */
    public ReportInfo info;

    public ReportTask(ReportInfo info) {
        this.info = info;
    }

    public void postOnStart() {
        start(ReportInfo.State.Start);
    }

    /**
     * The end report is handed off before the group's logger cleanup runs, and start swallows send
     * errors, so the cleanup runs even when reporting fails.
     */
    public void postOnEnd() {
        start(ReportInfo.State.End);
        if (null != info)
            Worker.getLoggerInstance().cleanOnEnd(info.groupTask);
    }

    public void postOnIng() {
        start(ReportInfo.State.Ing);
    }

    /**
     * The given JSON replaces the payload built by info; if it is null or empty, the built
     * End-style payload path in sendInner is used instead.
     */
    public void postOnAppendCancel(String jsonStr) {
        start(ReportInfo.State.AppendCancel, jsonStr);
    }

    private void start(ReportInfo.State state) {
        start(state, null);
    }

    /**
     * Any Throwable from building or sending a report is logged and swallowed, so callers never
     * see reporting errors.
     */
    private void start(ReportInfo.State state, String jsonStr) {
        try {
            sendInner(state, jsonStr);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e(TAG, "" + e);
        }
    }

    private void sendInner(ReportInfo.State state, String jsonStr) {
        boolean isPatch = true;
        boolean enable = true;
        if (info.groupTask != null) {
            // A task counts as patch unless its base is other-type or list-type; with no group
            // task, both flags stay true and the report is not filtered.
            isPatch = !info.groupTask.base.isOtherType() && !info.groupTask.base.isListType();
            ConfigModel3 configModel3 = ConfigModel3.getInstance(info.project);
            if (configModel3 != null) {
                if (configModel3.report != null) {
                    enable = configModel3.report.enable;
                    // The config URL is stored on info before getUrl is read below, so it can
                    // affect where this report goes.
                    info.setReportUrlInConfig(configModel3.report.url);
                }
            }
        }

        if (!enable) {
            // 如果配置了不允许上报就不上报
            LogUtil.i(TAG, "reportEnable from config is false, report will not send");
            return;
        }

        // 非patch类型任务的start不发送
        if (ReportInfo.State.Start == state && !isPatch) {
            LogUtil.i(TAG, "only patch type job will report when start");
            return;
        }

        if (TextUtils.isEmpty(jsonStr)) jsonStr = info.getJson2Post(state);
        final String url = info.getUrl();
        final String jsonToSend = jsonStr;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonToSend)) {
            LogUtil.e(TAG, "invalid report info");
            return;
        }

        LogUtil.i(TAG, "report url - " + url);
        LogUtil.i(TAG, "report info - " + jsonToSend);
        BaseModel base;
        // Every state except Start erases info before the send is attempted, so after this point
        // the payload survives a failure only through appendFailRecord.
        if (ReportInfo.State.Start != state) info.eraseSelf();
        // messenger可用时优先通过messenger上报
        Messenger messenger = Messenger.getInstance();
        // The messenger path returns without checking the outcome, so nothing is cached for later
        // resending here.
        if (messenger.ready()) {
            messenger.action(url, jsonToSend);
            LogUtil.i(TAG, "Log upload=messenger");
            return;
        }

        // A null base is passed on to both the connectivity check and the client lookup.
        base = info != null && info.groupTask != null ? info.groupTask.base : null;
        if (!ConnectivityUtil.isNetworkAvailable(base)) {
            LogUtil.e(TAG, "network is not available, report will not be sent, but cached locally");
            appendFailRecord(url, jsonToSend);
            return;
        }
        Request request = newReportRequest(url, jsonToSend);
        // The call is queued, so the callbacks below run later on the HTTP client's thread, after
        // sendInner has returned.
        DownloadClient.getClient(base).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    LogUtil.e(TAG, "send report fail, " + e);
                    appendFailRecord(url, jsonToSend);
                } catch (Throwable e2) {

                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) LogUtil.i(TAG, "send report suc");
                else {
                    LogUtil.e(TAG, "send report fail, " + response);
                    appendFailRecord(url, jsonToSend);
                }
                // Closing the response releases its connection on both the success and the failure
                // branch.
                response.close();
            }
        });
    }

    /**
     * The payload must parse as a JSON object, otherwise the error is only logged and nothing is
     * stored. The added "__target_url" is removed again by resend, while the time in seconds and
     * the resend flag stay in the resent body. For example, with a counter of 3 the record is
     * written to "report_fail_3" and the counter becomes 4.
     */
    private void appendFailRecord(String url, String jsonToSend) {
        try {
            JSONObject json = new JSONObject(jsonToSend);
            json.putOpt("__target_url", url);
            json.putOpt("original_report_time", System.currentTimeMillis() / 1000);
            json.putOpt("resend", "true");
            // NO_WRAP keeps the whole record on a single line with no line breaks.
            String content = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
            int count = Integer.parseInt(SpUtil.getString("report_fail_cnt", "0"));
            SpUtil.append("report_fail_" + count, content, "report_fail_cnt", "" + (count + 1));
        } catch (Exception e) {
            LogUtil.e(TAG, "appendFailRecord: " + e);
        }
    }

    /**
     * Walks from the newest index down. For example, with a counter of 3 it tries 2, 1, 0. After 2
     * succeeds, its entry is cleared and the counter is set to 2, so the counter always marks the
     * first unsent record. If 1 then fails, the loop stops and records 0 and 1 wait for a later
     * call. Each request blocks the calling thread.
     */
    public static void resendAll() {
        try {
            int count = Integer.parseInt(SpUtil.getString("report_fail_cnt", "0"));
            if (count <= 0) return;
            for (int i = count - 1; i >= 0; --i) {
                String temp = SpUtil.getString("report_fail_" + i, null);
                // A missing or empty record also ends the loop, so later indexes below it are not
                // tried.
                if (TextUtils.isEmpty(temp) || !resend(new String(Base64.decode(temp, Base64.NO_WRAP)))) break;
                SpUtil.append("report_fail_" + i, null, "report_fail_cnt", "" + i);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "resendAll: " + e);
        }
    }

    /**
     * Returns false rather than throwing when the record is not valid JSON or when the request
     * fails with an exception.
     */
    public static boolean resend(String jsonToSend) {
        boolean result = false;
        try {
            JSONObject json = new JSONObject(jsonToSend);
            String url = (String) json.remove("__target_url");
            result = syncResend(url, json.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "resend: " + e);
        }
        return result;
    }

    private static boolean syncResend(final String url, final String jsonToSend) throws IOException {
        boolean result = false;
        LogUtil.i(TAG, "resend report url - " + url);
        LogUtil.i(TAG, "resend report info - " + jsonToSend);
        Request request = newReportRequest(url, jsonToSend);
        // No task base is available for replayed records, so the client is looked up with null.
        Response response = DownloadClient.getClient(null).newCall(request).execute();
        if (response.isSuccessful()) {
            result = true;
            LogUtil.i(TAG, "resend report suc");
        } else {
            LogUtil.e(TAG, "resend report fail, " + response);
        }
        response.close();
        return result;
    }

    private static Request newReportRequest(String url, String jsonToSend) {
        // The URL is also attached as a String-typed tag, so it can be read back from the request.
        return new Request.Builder().url(url).post(newRequestBody(jsonToSend)).tag(String.class, url).build();
    }

    /**
     * The string is written as UTF-8 on each writeTo call; contentLength is not overridden, so the
     * length is left unknown to the client.
     */
    private static RequestBody newRequestBody(final String jsonToSend) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/json");
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.writeUtf8(jsonToSend);
            }
        };
    }
}
