/*
 * A key-value store persisted as one encrypted JSON file per prefix, in a folder named by the MD5
 * of the package name. Entries saved in this session are held in memory, most recent first. save
 * merges them into whatever the file already holds, re-encrypts the whole object and passes it to
 * AutoSyncFile for background writing. get falls back to the persisted JSON for keys not in
 * memory. Encryption wraps the data in random filler and an MD5 checksum before Crypto.encrypt2;
 * decryption strips them and rejects a checksum mismatch. Subclasses decide through isReady when
 * saving and deleting are allowed.
 */
package com.netease.ntunisdk.core.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;
import com.netease.ntunisdk.core.others.AppInfo;
import com.netease.ntunisdk.core.security.Crypto;
import com.netease.ntunisdk.core.security.SecurityUtils;
import com.netease.ntunisdk.core.security.UDIDLib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class FileStore implements Store, SecurityApi {
    /**
     * Holds only keys saved in this session, most recently saved first; peak and pop use index 0.
     */
    private final ArrayList<String> keys;
    private final HashMap<String,String> values;
    protected final String filePath;
    protected String gameId;
    private final String udid;
    protected final String[] dirName;
    /**
     * The same path as filePath; every file read and write goes through AutoSyncFile with it.
     */
    private final String storageFile;

    public FileStore(Context context, String userIdKey, String prefix, boolean excludeFromBackup) {
        String packageName = AppInfo.getInstance().getPackageName();
        if(TextUtils.isEmpty(packageName)){
            dirName = null;
        } else {
            dirName = new String[]{
                SecurityUtils.hexlify(SecurityUtils.md5(packageName.getBytes()))
            };
        }
        // Makes sure the folder exists; prefix is then appended directly to form the file name.
        ExtraFilePath.createPath(context, dirName, excludeFromBackup);
        filePath = ExtraFilePath.getFilename(context, dirName, prefix, excludeFromBackup);
        keys = new ArrayList<>();
        values = new HashMap<>();
        gameId = userIdKey;
        // Must follow the gameId assignment, because getUDID uses gameId.
        udid = getUDID(context);
        storageFile = filePath;
    }

    @Override
    public byte[] encryptData(String key, byte[] srcData) {
        byte[] checkSum = SecurityUtils.md5(srcData);
        // The layout is 15 random bytes, the first third of the source, 17 random bytes, the rest
        // of the source, 16 random bytes and the 16-byte MD5. For example, a 10-byte source gives
        // partSize 3 and a 74-byte buffer: filler at 0-14, source at 15-17, filler at 18-34,
        // source at 35-41, filler at 42-57 and checksum at 58-73.
        byte[] data = new byte[15 + srcData.length + 17 + 16 + 16];
        byte[] head1 = SecurityUtils.random(15);
        byte[] head2 = SecurityUtils.random(16);
        byte[] middle = SecurityUtils.random(17);
        int partSize = srcData.length / 3;
        copyBytes(head1, 0, 15, data, 0);
        copyBytes(srcData, 0, partSize, data, 15);
        copyBytes(middle, 0, 17, data, 15 + partSize);
        copyBytes(srcData, partSize, srcData.length, data, 15 + partSize + 17);
        copyBytes(head2, 0, 16, data, 15 + srcData.length + 17);
        copyBytes(checkSum, 0, 16, data, 15 + srcData.length + 17 + 16);
        return Crypto.encrypt2(data, key);
    }

    /**
     * Copies src from index from up to, but not including, index to into dst starting at offset;
     * an empty or reversed range copies nothing.
     */
    private static void copyBytes(byte[] src, int from, int to,
                                  byte[] dst, int offset) {
        int srcLen = to - from;
        if (srcLen <= 0) {
            return;
        }
        for (int i = from; i < to; ++i) {
            dst[offset + i - from] = src[i];
        }
    }

    @Override
    public byte[] decryptData(String key, byte[] encryptData) {
        byte[] data = Crypto.decrypt2(encryptData, key);
        if (data == null) {
            return null;
        }
        // The source length is the total minus the 64 bytes of filler and checksum; zero or less
        // gives null.
        int srcSize = data.length - (15 + 17 + 16 + 16);
        if (srcSize <= 0) {
            return null;
        }
        int partSize = srcSize / 3;
        byte[] srcData = new byte[srcSize];
        copyBytes(data, 15, 15 + partSize, srcData, 0);
        // The second part runs from just after the 17 filler bytes up to the trailing 16 filler
        // bytes and is placed right after the first part.
        copyBytes(data, 15 + partSize + 17, data.length - 16 - 16, srcData, partSize);
        byte[] checkSumTarget = new byte[16];
        copyBytes(data, data.length - 16, data.length, checkSumTarget, 0);
        byte[] checkSumCurrent = SecurityUtils.md5(srcData);
        // On a mismatch this returns null, so callers treat the content as unreadable.
        if (!Arrays.equals(checkSumTarget, checkSumCurrent)) {
            return null;
        }
        return srcData;
    }

    @Override
    public String getUDID(Context context) {
        String deviceId = UDIDLib.getUDID(context, gameId);
        return deviceId;
    }

    @Override
    public String peak() {
        // Only entries in memory are visible to peak, pop, getSize and contains; entries that
        // exist only in the file are not.
        if(keys.isEmpty()){
            return null;
        }
        String key = keys.get(0);
        return values.get(key);
    }

    @Override
    public String pop() {
        if(keys.isEmpty()){
            return null;
        }
        String key = keys.remove(0);
        String value = values.remove(key);
        return value;
    }

    protected abstract boolean isReady();

    @Override
    public boolean save(String key, String value) {
        if (!isReady()) {
            return false;
        }
        // Moving an existing key to the front keeps the list free of duplicates.
        if(keys.contains(key)){
            keys.remove(key);
            values.remove(key);
        }
        keys.add(0,key);
        values.put(key,value);
        // Merging into the persisted JSON keeps entries from earlier runs, and values in memory
        // overwrite them; for example, a file holding {a:1} plus save("b","2") writes {a:1,b:2}.
        JSONObject saveJson = readPersisted();
        if (saveJson == null) {
            saveJson = new JSONObject();
        }
        try {
            for (String k : keys) {
                saveJson.put(k, values.get(k));
            }
        } catch (Exception e) {
            // Returns false after the entry in memory has already been updated.
            return false;
        }
        byte[] encrpytData = encryptData(udid,saveJson.toString().getBytes());
        if(encrpytData==null){
            return false;
        }
        com.netease.ntunisdk.core.logs.LoggingCore.detail("save:"+key);
        // The write is only queued; true means the new bytes are in AutoSyncFile's cache, not yet
        // on disk.
        AutoSyncFile.getInstance().writeFile(storageFile,encrpytData);
        return true;
    }

    @Override
    public String get(String key) {
        if(keys.contains(key)){
            return values.get(key);
        }

        JSONObject saveJson = readPersisted();
        // A key missing from a readable file gives "" because optString defaults to empty; null
        // only when the file cannot be read.
        return saveJson == null ? null : saveJson.optString(key);
    }

    /** the entries the file holds, as an earlier run saved them; null if none can be read */
    private JSONObject readPersisted() {
        // Bytes written in this session come from AutoSyncFile's cache rather than from disk.
        byte[] content = AutoSyncFile.getInstance().readFile(storageFile);
        byte[] decryptData = decryptData(udid,content);
        if(decryptData == null){
            return null;
        }
        try {
            return new JSONObject(new String(decryptData));
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public int getSize() {
        return keys.size();
    }

    @Override
    public boolean contains(String key) {
        return keys.contains(key);
    }

    @Override
    public boolean delete(String key) {
        if (!isReady()) {
            return false;
        }
        if(keys.contains(key)){
            keys.remove(key);
            values.remove(key);
        }
        // Unlike save, this writes only the values in memory, so entries that exist only in the
        // persisted file are left out of the rewritten file.
        byte[] encrpytData = encryptData(udid,new JSONObject(values).toString().getBytes());
        if(encrpytData==null){
            return false;
        }
        AutoSyncFile.getInstance().writeFile(storageFile,encrpytData);
        return true;
    }

    @Override
    public ArrayList<String> getAllKeys() {
        // Returns the internal list itself, so changes the caller makes affect the store.
        return keys;
    }

    @Override
    public ArrayList<String> getAll() {
        ArrayList<String> items = new ArrayList<>();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            String clearText = values.get(key);
            if (TextUtils.isEmpty(clearText)) {
                // Keys with an empty value are removed from keys during iteration, while their
                // entries stay in values.
                iterator.remove();
            } else {
                items.add(clearText);
            }
        }
        return items;
    }

    @Override
    public boolean clear() {
        keys.clear();
        values.clear();
        // Clears memory and queues the deletion; AutoSyncFile then reports the file as empty.
        AutoSyncFile.getInstance().deleteFile(storageFile);
        return true;
    }
}
