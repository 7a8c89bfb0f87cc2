/*
 * Tracks which account records were last uploaded to the cloud backup, so a new list can be
 * trimmed and compared before it goes up. load restores the encoded entries from UserData and
 * decodes them only to recover their account ids. hasChanged compares a candidate list's ids
 * against those ids, and markUploaded replaces both the entries and the ids once a list is
 * uploaded. collect caps a list by the maxCount set in load or applySettings.
 */
package com.netease.mpay.oversea;

import java.util.ArrayList;
import java.util.List;

/**
 * 上次上传的账号记录 (encodedEntries) 与本次要上传的比较
 */
public class LoginDataSnapshot {
    public ArrayList<String> encodedEntries = new ArrayList<String>();
    private final ArrayList<String> uploadedIds = new ArrayList<String>();
    private int maxCount;

    public void load(UserData userData, int maxCount) {
        encodedEntries = new ArrayList<String>(userData.restoreEntries);
        uploadedIds.clear();
        // The codec skips entries that fail to decrypt or parse, so uploadedIds can hold fewer ids
        // than encodedEntries holds entries.
        for (AccountRecord record : LoginEntryCodec.decode(encodedEntries)) {
            uploadedIds.add(record.accountId);
        }
        applySettings(maxCount);
    }

    public void applySettings(int maxCount) {
        this.maxCount = maxCount;
    }

    /** the newest records, at most maxCount (all when 0) */
    public List<AccountRecord> collect(List<AccountRecord> records) {
        ArrayList<AccountRecord> result = new ArrayList<AccountRecord>(records);
        // Keeps the list's order and takes its head: with maxCount 3 and five records it returns
        // the first three, and with maxCount 0 or below it returns a copy of all five.
        if (maxCount > 0 && result.size() > maxCount) {
            return new ArrayList<AccountRecord>(result.subList(0, maxCount));
        }
        return result;
    }

    public boolean hasChanged(List<AccountRecord> records) {
        ArrayList<String> ids = new ArrayList<String>();
        for (AccountRecord record : records) {
            ids.add(record.accountId);
        }
        // ArrayList.equals compares element by element in order, so the same ids in a different
        // order count as a change.
        return !ids.equals(uploadedIds);
    }

    public void markUploaded(List<AccountRecord> records) {
        encodedEntries = LoginEntryCodec.encode(records);
        uploadedIds.clear();
        for (AccountRecord record : records) {
            uploadedIds.add(record.accountId);
        }
    }

    public static LoginDataSnapshot encode(List<AccountRecord> records) {
        LoginDataSnapshot snapshot = new LoginDataSnapshot();
        snapshot.markUploaded(records);
        return snapshot;
    }
}
