/*
 * Decides whether a job needs batching and builds the batches. newGroupTask picks
 * ExtendedGroupTask only when downlist.count exceeds downlist.batchcount, which defaults to 5000.
 * splitIfNeed later cuts the JSON by the same rule into copies whose downlist offset and count
 * cover consecutive ranges.
 */
package com.dev.downloader.task;

import com.dev.downloader.model.SubStore;
import com.dev.downloader.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTaskFactory {
    //{"downlist": {"offset": "0", "count": 500, "batchcount": 5000}}
    public final static int BATCH_COUNT_INNER = 5000;

    /**
     * uses an extended group task when the download list exceeds the batch count
     */
    public static GroupTask newGroupTask(SubStore store) {
        boolean split = false;
        {
            JSONObject jsonObject = store.jsonObject;
            if (jsonObject.has("downlist")) {
                JSONObject subJson = jsonObject.optJSONObject("downlist");
                if (subJson != null) {
                    int count = subJson.optInt("count");
                    int batchCountInner = subJson.optInt("batchcount", BATCH_COUNT_INNER);
                    // A count equal to the batch size is not split; 5000 with the default stays a
                    // plain GroupTask.
                    if (count > batchCountInner) {
                        split = true;
                    }
                    if (split) {
                        LogUtil.i("GroupTaskFactory", "need to split group task");
                    }
                }
            }
        }
        if (split)
            return new ExtendedGroupTask(store.jsonObject, store.callback);
        else return new GroupTask(store.jsonObject, store.callback);
    }

    /**
     * splits the download list into batches; returns the object itself when no split is needed
     */
    public static JSONObject[] splitIfNeed(JSONObject jsonObject) throws JSONException {
        int batchCount;
        if (jsonObject.has("downlist")) {
            JSONObject subJson = jsonObject.optJSONObject("downlist");
            if (subJson != null) {
                batchCount = subJson.optInt("batchcount", BATCH_COUNT_INNER);
                int cnt = subJson.optInt("count");
                int offset = subJson.optInt("offset");
                if (cnt > batchCount) {
                    // Ceiling division: count 12000 with batchcount 5000 gives 2 full batches plus
                    // 1 for the remaining 2000, so 3.
                    final JSONObject[] result = new JSONObject[cnt / batchCount + (cnt % batchCount > 0 ? 1 : 0)];
                    for (int i=0; i!=result.length; ++i) {
                        // Each batch is rebuilt from the serialized text, so writing its downlist
                        // leaves the input and the other batches untouched.
                        result[i] = new JSONObject(jsonObject.toString());
                        JSONObject subResult = new JSONObject(subJson.toString());
                        // Starting at offset 0 the example yields (offset 0, count 5000), (5000,
                        // 5000), (10000, 2000).
                        int subCnt = Math.min(cnt, batchCount);
                        subResult.put("count", subCnt);
                        subResult.put("offset", offset);
                        offset += subCnt;
                        cnt -= subCnt;
                        result[i].put("downlist", subResult);
                    }
                    return result;
                }
            }
        }
        // Without a downlist object, or when no split is needed, the caller gets a one-element
        // array holding the same object.
        return new JSONObject[]{jsonObject};
    }
}
