/*
 * Accumulates download outcome statistics from finished tasks. It keeps counts of final result
 * codes, counts of HTTP status codes and protocols, and up to ten sample record strings per code.
 * append takes in each task: it counts every split task's HTTP code but stores only one HTTP
 * record, keyed by the parent task's code, and then counts the final result code unless the task
 * state is -100 or -1. appendResult writes the result-code counts, the protocol counts and the
 * sample lists into a caller's JSON object. The copy constructor shares the file lists with the
 * source rather than duplicating them.
 */
package com.dev.downloader.model;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.SplitItemTask;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Protocol;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储两种码的日志，包含次数统计和文件记录
 */
public class RtHttpCodeRecordInfo {

    /**
     * Cap on the sample record strings kept per code; once a code's list is full, further records
     * for it are still counted but their strings are dropped.
     */
    private final static int FILES_MAX_CNT = 10; // 每种码记录的文件最大数

    /**
     * Number of HTTP attempts per protocol: one per split task with a known code, or one per
     * unsplit task.
     */
    public final HashMap<Protocol, Integer> protocolCnt = new HashMap<>();
    /**
     * Counts keyed by final result code after the Cancel and Ready remapping in append.
     */
    public final SparseIntArray rtCntMap = new SparseIntArray();
    public final SparseIntArray httpCntMap = new SparseIntArray();
    /**
     * Sample strings built by getRtCodeContent, keyed the same way as rtCntMap.
     */
    public final SparseArray<List<String>> rtFilesMap = new SparseArray<>();
    /**
     * Sample strings built by getHttpCodeContent, keyed by the parent task's HTTP code even when
     * split tasks had other codes.
     */
    public final SparseArray<List<String>> httpFilesMap = new SparseArray<>();

    public RtHttpCodeRecordInfo() {
    }

    /**
     * The count arrays are copied entry by entry, but the file lists are the same List objects, so
     * a later append on either instance can add to lists seen by both.
     */
    public RtHttpCodeRecordInfo(RtHttpCodeRecordInfo record) {
        this();
        protocolCnt.putAll(record.protocolCnt);
        putAll(rtCntMap, record.rtCntMap);
        putAll(httpCntMap, record.httpCntMap);
        putAll(rtFilesMap, record.rtFilesMap);
        putAll(httpFilesMap, record.httpFilesMap);
    }

    /**
     * 添加任务下载结束的日志（或全部，如果有分片）
     *
     * @param task 下载任务
     */
    public void append(ItemTask task) {
        short localHttpCode = task.httpCode;
        // A task whose own HTTP code is Unknown adds no HTTP counts, protocol counts or HTTP
        // records, even if its split tasks have codes.
        if (localHttpCode != HttpCodeConst.Extras.Unknown.code) {
            //有分段
            if (task.tasks != null && task.tasks.length > 0) {
                // Each split task with a known code is counted separately, so a task split in
                // three adds three HTTP counts but only one HTTP record below.
                for (ItemTask splitTask : task.tasks) {
                    if (splitTask.httpCode != HttpCodeConst.Extras.Unknown.code) {
                        appendHttpCnt(splitTask.httpCode);
                        appendProtocolCnt(splitTask.protocol);
                    }
                }
            } else {
                appendHttpCnt(localHttpCode);
                appendProtocolCnt(task.protocol);
            }
            String httpFileRecord = getHttpCodeContent(task);
            appendHttpFileRecord(localHttpCode, httpFileRecord);
        }
        short finalHttpCode = task.finishState.code; // 最终返回码
        // Cancellation is always recorded under code 12, whatever code the Cancel state itself
        // carries.
        if (ErrorState.Cancel == task.finishState) {
            finalHttpCode = 12;
        }
        // A task that ended in the Ready state is counted as Success.
        if (ErrorState.Ready.code == finalHttpCode) {
            finalHttpCode = ErrorState.Success.code;
        }
        // Tasks in state -100 or -1 are left out of the result counts and records, although their
        // HTTP counts above were already added.
        if (-100 == task.state || -1 == task.state) {
            return;
        }

        appendRtCnt(finalHttpCode);
        String rtFileRecord = getRtCodeContent(task);
        appendRtFileRecord(finalHttpCode, rtFileRecord);
    }

    // 追加结果
    public void appendResult(JSONObject result) {

        try {
            JSONObject cntStr = new JSONObject();
            for (int i = 0; i < rtCntMap.size(); i++) {
                int key = rtCntMap.keyAt(i);
                int value = rtCntMap.valueAt(i);
                // Keys become strings, so result code 0 seen five times gives "0": 5.
                cntStr.putOpt("" + key, value);
            }
            result.putOpt("retcode_num", cntStr);

            JSONObject protocolStr = new JSONObject();
            for (Map.Entry<Protocol, Integer> entry : protocolCnt.entrySet()) {
                Protocol key = entry.getKey();
                int value = entry.getValue();
                protocolStr.putOpt(Untitles.getProtocolName(key), value);
            }
            result.putOpt("dl_protocol", protocolStr);

            for (int i = 0; i < rtFilesMap.size(); i++) {
                JSONArray files = new JSONArray();
                int key = rtFilesMap.keyAt(i);
                for (String record : rtFilesMap.valueAt(i)) {
                    files.put(record);
                }
                // Sample records for result code 0 are not written; only their count appears in
                // retcode_num.
                if (0 != key) {
                    result.putOpt("retcode_" + key + "_files", files);
                }
            }

            for (int i = 0; i < httpFilesMap.size(); i++) {
                JSONArray files = new JSONArray();
                int key = httpFilesMap.keyAt(i);
                for (String record : httpFilesMap.valueAt(i)) {
                    files.put(record);
                }
                // Only codes 300 and above are written, for example as "httpcode_404_files";
                // records for lower codes stay in memory.
                if (key >= 300) {
                    result.putOpt("httpcode_" + key + "_files", files);
                }
            }
        } catch (Exception e) {
        }
    }

    private void appendRtCnt(int finalHttpCode) {
        // SparseIntArray.get returns 0 for a missing key, so the first occurrence stores 1.
        int cnt = rtCntMap.get(finalHttpCode);
        rtCntMap.put(finalHttpCode, ++cnt);
    }

    private void appendHttpCnt(int localHttpCode) {
        int cnt = httpCntMap.get(localHttpCode);
        httpCntMap.put(localHttpCode, ++cnt);
    }

    private void appendProtocolCnt(Protocol protocol) {
        // HashMap accepts a null key, so a task with no protocol is counted under null.
        Integer value = protocolCnt.get(protocol);
        if (null == value) {
            protocolCnt.put(protocol, 1);
        } else {
            protocolCnt.put(protocol, ++value);
        }
    }

    /**
     * rt记录ret_file内容
     */
    private String getRtCodeContent(ItemTask task) {
        // Builds "[url#first#last#size#hash#localHash#localLength]" followed by exMsg. first is
        // written only when it is not negative, and last only when it is positive and greater than
        // first; otherwise the field is left empty between the separators.
        DownFile df = task.downFile;
        StringBuilder rtFileRecord = new StringBuilder();
        rtFileRecord.append("[");
        rtFileRecord.append(df.targeturl).append("#");
        if (df.first >= 0) {
            rtFileRecord.append(df.first);
        }
        rtFileRecord.append("#");
        if (df.last > 0 && df.last > df.first) {
            rtFileRecord.append(df.last);
        }
        rtFileRecord.append("#");
        rtFileRecord.append(df.size()).append("#");
        rtFileRecord.append(df.hash).append("#");
        String localFileHash = df.cachedLocalDlHash;
        long localFileLength = -1;
        // The downloaded-file hash is preferred and paired with the tmp file length, using the
        // cached length if it is positive; without it, the original local file hash is used.
        if (null == localFileHash) {
            localFileHash = df.cachedLocalOgHash; // 本地源文件hash
        } else {
            localFileLength = df.cachedTmpLength > 0 ? df.cachedTmpLength : df.tmpFileLength(); // 本地下载tmp文件大小
        }
        if (null != localFileHash) {
            // If no non-negative length was found yet, it is taken from fmFileLength.
            if (localFileLength < 0) {
                localFileLength = df.fmFileLength();
            }
            rtFileRecord.append(localFileHash); // 本地文件hash
        }
        // A negative length leaves the field empty, and exMsg follows the length directly with no
        // separator.
        rtFileRecord.append("#").append(localFileLength >= 0 ? localFileLength : "").append(task.exMsg.toString());
        rtFileRecord.append("]");
        return rtFileRecord.toString();
    }

    /**
     * http记录http_file内容
     * [targeturl#优选IP#range起始#range结束]
     */
    private String getHttpCodeContent(ItemTask task) {
        // Builds "[url#ip#start#end]".
        DownFile df = task.downFile;
        StringBuilder httpFileRecord = new StringBuilder();

        String pickIp = task.pickIp;
        httpFileRecord.append("[");
        httpFileRecord.append(df.targeturl).append("#");
        httpFileRecord.append(pickIp).append("#");
        String range = task.range;
        // A range of "[]" gives an empty start and end; any other value is read as "[start-end]",
        // so "[0-1023]" becomes "0#1023".
        if ("[]".equals(range)) {
            httpFileRecord.append("#");
        } else {
            httpFileRecord.append(range.substring(1, range.length() - 1).replace("-", "#"));
        }
        httpFileRecord.append("]");
        return httpFileRecord.toString();
    }

    /**
     * The list for a code is created the first time that code appears and then capped at
     * FILES_MAX_CNT.
     */
    private void appendRtFileRecord(int finalHttpCode, String rtFileRecord) {
        List<String> files = rtFilesMap.get(finalHttpCode);
        if (null == files) {
            files = new LinkedList<>();
            rtFilesMap.put(finalHttpCode, files);
        }
        if (files.size() < FILES_MAX_CNT) {
            files.add(rtFileRecord);
        }
    }

    private void appendHttpFileRecord(int localHttpCode, String httpFileRecord) {
        List<String> files = httpFilesMap.get(localHttpCode);
        if (null == files) {
            files = new LinkedList<>();
            httpFilesMap.put(localHttpCode, files);
        }
        if (files.size() < FILES_MAX_CNT) {
            files.add(httpFileRecord);
        }
    }

    /**
     * Keys already in target are overwritten, and values are put as the same references.
     */
    private static <E> void putAll(SparseArray<E> target, SparseArray<E> source) {
        if (target == null || source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            target.put(source.keyAt(i), source.valueAt(i));
        }
    }

    private static void putAll(SparseIntArray target, SparseIntArray source) {
        if (target == null || source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            target.put(source.keyAt(i), source.valueAt(i));
        }
    }

    public void clear() {
        protocolCnt.clear();
        rtCntMap.clear();
        httpCntMap.clear();
        rtFilesMap.clear();
        httpFilesMap.clear();
    }
}
