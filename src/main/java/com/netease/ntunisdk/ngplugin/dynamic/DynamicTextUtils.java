/*
 * Keeps a local cache of dynamic text: JSON fetched over HTTP is split into one .txt file per
 * top-level key, and such a file can later be read back into the shared TextCache map.
 * loadRemoteHash reads a hash and a download URL from a status response. downloadAndUpdateCache
 * writes the files and can remove a previous cache directory. verifyMD5 compares an MD5 hex
 * digest, getServerUrl picks the base address from a build flag, and deleteDirectory and
 * closeStream are helpers that the other methods share.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.AesUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTextUtils {
    private static final String TAG = " DynamicTextUtils";

    /**
     * Lines are joined with no separator, so line breaks in the file vanish before parsing. Each
     * top-level key must hold a value that getString accepts, and is put into
     * TextCache.textHashMap, replacing any earlier value for that key. On any read or parse error
     * the whole fPath directory is deleted and false is returned, so a broken file makes the next
     * load start from an empty cache. Keys already put before the error stay in the map.
     */
    public static boolean parserCachedFile(String fName, String fPath) {
        String line;
        BufferedReader bufferedReader = null;
        StringBuilder bufferContent = new StringBuilder();
        try {
            bufferedReader = new BufferedReader(new FileReader(fPath + File.separator + fName + ".txt"));
            while ((line = bufferedReader.readLine()) != null) {
                bufferContent.append(line);
            }
            String jsonString = new String(bufferContent);
            JSONObject textFileJsonObject = new JSONObject(jsonString);

            for (Iterator iterator = textFileJsonObject.keys(); iterator.hasNext();) {
                String jsonKey = (String)iterator.next();
                String jsonValue = textFileJsonObject.getString(jsonKey);
                TextCache.getInstance().textHashMap.put(jsonKey, jsonValue);

            }

            return true;
        }  catch (IOException | JSONException e) {
            deleteDirectory(new File(fPath));
            PluginLogger.detail("parserCachedFile Exception: " + e.getMessage());
            PluginLogger.detail("the dynamic text copy cache file failed to load, delete all files in directory ");
        } finally {
            closeStream(bufferedReader);
        }

        return false;
    }

    /**
     * A null argument is ignored, and a failure on close is printed rather than thrown, so callers
     * can use this safely from finally blocks.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result holds exactly two items, the hash and then the URL, only when the body's "code"
     * is 200. A null response or any other code gives an empty list. A body that is not valid
     * JSON, or that lacks "data", "hash" or "url", throws JSONException to the caller.
     */
    public static List<String> loadRemoteHash(String url) throws IOException, JSONException {
        List<String> result = new ArrayList<>();
        Response response = null;
        try {
            response = FetchUrlImpl.get(url, new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>(), null);

            if (response != null) {
                String content = new String(response.content);
                JSONObject jsonObj = new JSONObject(content);
                int code = jsonObj.getInt("code");
                if(code == 200){
                    JSONObject deta = jsonObj.getJSONObject("data");
                    String hash = deta.getString("hash");
                    String url2 = deta.getString("url");
                    result.add(hash);
                    result.add(url2);
                }
            }
        } finally {
            PluginLogger.detail("loadRemoteHash: " + null);
            closeStream(null);
        }
        return result;
    }

    public static boolean downloadAndUpdateCache(String urlString, String lang, String fNewPath, String fOldPath) {
        Response response;
        try {
            HashMap<String, String> params = new HashMap();
            HashMap<String, String> headers = new HashMap<>();
            HashMap<String, String> cookies = new HashMap();
            response = FetchUrlImpl.get(urlString, params, headers, cookies, null);
            if (response == null) {
                return false;
            }
            String jsonString = new String(response.content);
            // Two-character backslash-n sequences in the body become real newlines before the JSON
            // is parsed.
            jsonString = jsonString.replace("\\n", "\n");
            StringBuilder sb = new StringBuilder(jsonString);
            File fNewDir = new File(fNewPath);

            if (!fNewDir.isDirectory()) {
                boolean mkdirResult = fNewDir.mkdirs();
                if (mkdirResult) {
                    PluginLogger.detail("dynamic text create dir successfully " + fNewDir.getPath());
                }
            }

            String filePath;
            filePath = fNewPath + File.separator;

            String hashKey;
            // Every top-level value must be a JSON object. Otherwise getJSONObject throws, the
            // method returns false, and the files written for earlier keys remain on disk.
            JSONObject textFileJsonObject = new JSONObject(new String(sb));
            String compareJsonText;
            for (Iterator iterator = textFileJsonObject.keys(); iterator.hasNext();) {
                hashKey = (String)iterator.next();
                // Keys are used as file names, so a key such as "../x" could resolve outside the
                // cache directory. Such entries are skipped, not written.
                if (!isInsideDirectory(new File(filePath), new File(filePath + hashKey + ".txt"))) {
                    PluginLogger.detail("dynamic text skip entry outside cache dir: " + hashKey);
                    continue;
                }
                JSONObject textFileJsonItemObject = textFileJsonObject.getJSONObject(hashKey);
                compareJsonText = textFileJsonItemObject.toString();
                if (saveCachedFile(lang, compareJsonText, filePath + hashKey + ".txt")) {
                    PluginLogger.detail(filePath + hashKey + ".txt create file successfully");
                }
            }

            // The old directory is removed only after the new files are written, and only when it
            // is set and is a different path.
            if (!TextUtils.isEmpty(fOldPath) && !fNewPath.equals(fOldPath)) {
                PluginLogger.detail("deleteDirectory textOldDir: " + fOldPath + " textDir: " + fNewPath);
                deleteDirectory(new File(fOldPath));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The trailing separator stops a sibling from matching on a bare prefix. For example, base
     * "/c/text" becomes "/c/text/", so "/c/textold/a.txt" is rejected while "/c/text/a.txt"
     * passes.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * An existing file at fPath is overwritten. The text is written with the platform default
     * charset, and the stream is closed in finally before the result reaches the caller.
     */
    public static boolean saveCachedFile(String lang, String json, String fPath) {
        BufferedWriter writer = null;
        try {
            FileOutputStream fos = new FileOutputStream(fPath);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            writer = new BufferedWriter(osw);
            writer.write(json);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(writer);
        }

        return false;
    }

    /**
     * hash2 is digested and compared with hash1, which must already be lowercase hex for a match.
     */
    public static boolean verifyMD5(String hash1, String hash2) {
        MessageDigest md5;
        byte bt[];
        try {
            md5 = MessageDigest.getInstance("md5");
            md5.update(hash2.getBytes());
            bt = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bt) {
                // Masking with 0xff turns a negative byte into 0–255, and padding keeps each byte
                // at two digits, so byte 0x0A gives "0a" and the digest is always 32 characters.
                String str = Integer.toHexString(b & 0xff);
                if (str.length() == 1) {
                    sb.append("0");
                }
                sb.append(str);
            }
            hash2 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }

        if (hash1.equals(hash2)) {
            PluginLogger.detail("the file MD5 verification is successful MD5 obtained from the network: " + hash1 + " Calculated MD5: " + hash2);
        } else {
            PluginLogger.detail("file MD5 verification failed MD5 obtained from the network: " + hash1 + " Calculated MD5: " + hash2);
        }

        return hash1.equals(hash2);
    }

    public static String getServerUrl() {
        String serverFlag = PluginConstant.TEXT_SERVER_FLAG;
        String textUrl;

        // Each flag value selects a different encrypted address that AesUtils decrypts with the
        // same key. Any unlisted flag falls through to the final branch.
        if (serverFlag.equals("10")) {
            textUrl = AesUtils.decrypt("075B4E6FCFDA5188B1707211CA900D37C5181C4205451DA73D6B6D49EED39FB730D1055B9E0D2020B2AE129512427D06", "ef606e58209033d7");
        } else if (serverFlag.equals("11")) {
            textUrl = AesUtils.decrypt("075B4E6FCFDA5188B1707211CA900D371DB2C7E13BC71AB2D06B4BDAE9ACD2003E358F48D4E62352E56B7CCB8F58616D", "ef606e58209033d7");
        } else if (serverFlag.equals("0")) {
            textUrl = AesUtils.decrypt("B2158F25B30BB95278FAE05E87221A6CFCDACD17A1807E9C2E34EE2F005FC0F9", "ef606e58209033d7");
        } else if (serverFlag.equals("9")) {
            textUrl = AesUtils.decrypt("B2158F25B30BB95278FAE05E87221A6C1E9E272B22E8CDDCF0B320B85FC090EE52AE626D637B7C678F986D3D6792F13F", "ef606e58209033d7");
        } else if (serverFlag.equals("8")) {
            textUrl = AesUtils.decrypt("075B4E6FCFDA5188B1707211CA900D37AC59DD20D46F6C3B65FB61924AE78172DBA5D3F9FFF301170B3314F5B9AD3852", "ef606e58209033d7");
        } else {
            textUrl = AesUtils.decrypt("B2158F25B30BB95278FAE05E87221A6CB39F38493C0DBFF1992DE7F7B93BD9E08B8C770499CAABA8B4729BA9E55FA1DD", "ef606e58209033d7");
        }

        // a flag that is itself a URL overrides the built-in servers
        if (serverFlag.startsWith("http")) {
            textUrl = serverFlag;
        }

        PluginLogger.detail("the dynamic text domain: " + textUrl);

        return textUrl;
    }

    public static final int CONNECT_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 3000;

    // Deletes depth-first without recursion: a directory is removed once none of its subdirectories remain on the stack.
    public static boolean deleteDirectory(File directory) {

        Stack<File> removeList = new Stack<>();
        removeList.push(directory);
        // If one file or directory cannot be deleted, the method returns false at once and leaves
        // the remaining entries in place. A path that does not exist has no listing, and its
        // delete fails, so it also returns false.
        while (removeList.size() > 0) {
            File child = removeList.peek();
            File[] files = child.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        boolean deleted = f.delete();
                        if (!deleted) {
                            return false;
                        }
                    } else {
                        removeList.push(f);
                    }
                }
            }
            // When the top is still the same directory, none of its children were directories, so
            // it is now empty. For example, with A holding file f and subdirectory B, the first
            // pass deletes f and pushes B. The next pass removes B, and the pass after that lists
            // A again and removes it.
            if (child == removeList.peek()) {
                boolean deleted = child.delete();
                if (!deleted) {
                    return false;
                }
                removeList.pop();
            }
        }
        return true;
    }
}
