/*
 * Converts account records to text entries for the cloud backup and back. Each record becomes its
 * JSON text in UTF-8, is encrypted with a fixed key and is turned into text by ByteCodec; decode
 * reverses these steps. Both directions work one entry at a time and drop any entry that fails, so
 * an output list can be shorter than its input.
 */
package com.netease.mpay.oversea;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 云备份的账号记录: 每条记录加密后 Base64
 */
public class LoginEntryCodec {
    private static final String KEY = "netease_mpay_oversea_restore";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static ArrayList<String> encode(List<AccountRecord> records) {
        ArrayList<String> entries = new ArrayList<String>();
        for (AccountRecord record : records) {
            try {
                entries.add(ByteCodec.encode(CipherUtils.encrypt(record.toJson().toString().getBytes(UTF8), KEY)));
            } catch (Exception e) {
                OverseaLog.logException(e);
            }
        }
        return entries;
    }

    public static ArrayList<AccountRecord> decode(List<String> entries) {
        ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
        for (String entry : entries) {
            byte[] data = CipherUtils.decrypt(ByteCodec.decode(entry), KEY);
            // When decrypt returns null the entry is skipped without being logged.
            if (data == null) {
                continue;
            }
            try {
                records.add(AccountRecord.fromJson(new JSONObject(new String(data, UTF8))));
            } catch (Exception e) {
                OverseaLog.logException(e);
            }
        }
        return records;
    }
}
