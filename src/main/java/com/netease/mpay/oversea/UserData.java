/*
 * Turns the restore entries into UTF-8 JSON bytes of the form {"restore_entries":[...]} and reads
 * them back; deserialize never returns null.
 */
package com.netease.mpay.oversea;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * 设备上需要备份恢复的数据 (已上传的账号记录)
 */
public class UserData {
    public ArrayList<String> restoreEntries = new ArrayList<String>();

    public byte[] serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("restore_entries", new JSONArray(restoreEntries));
        } catch (Exception e) {
            OverseaLog.logException(e);
        }
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }

    public static UserData deserialize(byte[] data) {
        UserData userData = new UserData();
        // Null input gives an empty object. Malformed bytes also leave it empty, and a failure
        // partway keeps the entries added before it.
        if (data == null) {
            return userData;
        }
        try {
            JSONArray entries = new JSONObject(new String(data, Charset.forName("UTF-8"))).optJSONArray("restore_entries");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                userData.restoreEntries.add(entries.getString(i));
            }
        } catch (Exception e) {
            OverseaLog.logException(e);
        }
        return userData;
    }
}
