/*
 * Keeps the device's account records for one key as a JSON array, encrypted with CipherUtils under
 * a key-specific device id, encoded by ByteCodec and saved under "records" in a SharedPrefsStore.
 * Every read decrypts and parses the whole list, and every write rebuilds and re-encrypts it, so
 * after saveRecord the newest record sits at index 0.
 */
package com.netease.mpay.oversea;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机登录过的账号记录 (新的在前), 加密存储
 */
public class LoginAccount extends BaseStore implements QuickLogin {
    private final SharedPrefsStore store;
    private final String cipherKey;

    protected LoginAccount(Context context, String key) {
        super(key);
        store = new SharedPrefsStore(context, "netease_mpay_oversea_records_" + key);
        // The cipher key comes from DeviceIdUtil.getDeviceId for this store's key.
        cipherKey = DeviceIdUtil.getDeviceId(context, key);
    }

    public static LoginAccount getInstance(Context context, String key) {
        return new LoginAccount(context, key);
    }

    public List<AccountRecord> getRecords() {
        ArrayList<AccountRecord> records = new ArrayList<AccountRecord>();
        String value = store.get("records");
        byte[] data = value == null ? null : CipherUtils.decrypt(ByteCodec.decode(value), cipherKey);
        // A missing or undecryptable value gives an empty list, not null.
        if (data == null) {
            return records;
        }
        try {
            JSONArray array = new JSONArray(new String(data, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                records.add(AccountRecord.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // A parse error keeps the records read before it and drops the rest.
            OverseaLog.logException(e);
        }
        return records;
    }

    public AccountRecord getRecord(String accountId) {
        for (AccountRecord record : getRecords()) {
            if (TextUtils.equals(record.accountId, accountId)) {
                return record;
            }
        }
        return null;
    }

    public AccountRecord findAccount(String accountId) {
        return getRecord(accountId);
    }

    /** puts the record first, replacing the one of the same account */
    public void saveRecord(AccountRecord record) {
        List<AccountRecord> records = getRecords();
        // Removing every record with that id first keeps one record per account; e.g. saving B to
        // [A, B, C] gives [B, A, C].
        removeFrom(records, record.accountId);
        records.add(0, record);
        saveRecords(records);
    }

    private static void removeFrom(List<AccountRecord> records, String accountId) {
        // Walking backward keeps removals from shifting entries not yet visited.
        for (int i = records.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(records.get(i).accountId, accountId)) {
                records.remove(i);
            }
        }
    }

    public void saveRecords(List<AccountRecord> records) {
        try {
            JSONArray array = new JSONArray();
            for (AccountRecord record : records) {
                array.put(record.toJson());
            }
            store.put("records", ByteCodec.encode(CipherUtils.encrypt(array.toString().getBytes("UTF-8"), cipherKey)));
        } catch (Exception e) {
            OverseaLog.logException(e);
        }
    }

    @Override
    public boolean isExpired() {
        List<AccountRecord> records = getRecords();
        // Expired when there are no records or the newest one has an empty primaryToken.
        return records.isEmpty() || TextUtils.isEmpty(records.get(0).primaryToken);
    }

    @Override
    public boolean isValid() {
        return !getRecords().isEmpty();
    }
}
