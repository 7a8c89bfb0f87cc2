/*
 * Loads a per-app share-compatibility table from a JSON config and answers lookups by platform key
 * or by integer type. init starts a background thread that gets the config text from
 * copyAndReadAssets. That method reads a copy in the app's files directory if one exists;
 * otherwise it reads the bundled asset and writes that copy as it goes, so later runs read the
 * copy. The parsed entries fill six static maps that all the getters share. The getters read those
 * maps without waiting, so until the thread finishes, a lookup gets null or false.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PackageTable {
    private final static String TAG = "PackageTable";
    private final static String CONFIG_FILE_NAME = "share_compat_config.json";

    /**
     * Keyed by each top-level JSON key; the list stored here is the same instance stored in
     * sTypeMap for every type of that entry.
     */
    private final static Map<String, List<String>> sPlatformMap = new HashMap<>();
    private final static SparseArray<List<String>> sTypeMap = new SparseArray<>();
    private final static SparseArray<String> sAppNameMap = new SparseArray<>();
    private final static SparseArray<String> sClassMap = new SparseArray<>();
    /**
     * Holds each type's can_back flag; a type that is absent here reads as false.
     */
    private final static SparseBooleanArray sBackMap = new SparseBooleanArray();
    private final static SparseBooleanArray sInsertMap = new SparseBooleanArray();

    static void init(final Context context) {
        UniSdkUtils.i(TAG, "init");
        new Thread() {
            @Override
            public void run() {
                final File f = new File(context.getFilesDir(), CONFIG_FILE_NAME);
                final String content = copyAndReadAssets(context, CONFIG_FILE_NAME, f.getPath());
                UniSdkUtils.i(TAG, "content=" + content);
                try {
                    // If the content is empty or partial after a read failure, this constructor
                    // throws and the catch below leaves every map empty. If a later entry throws,
                    // for example one without packages or types, the loop stops but maps filled
                    // from earlier entries stay.
                    final JSONObject root = new JSONObject(content);
                    final Iterator<String> keys = root.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        final JSONObject object = root.optJSONObject(key);

                        final String name = object.optString("name");
                        final boolean canBack = object.optBoolean("can_back"); // 默认不能回退到本游戏
                        final boolean insert = object.optBoolean("insert"); // 默认不插入uri

                        final JSONArray packages = object.optJSONArray("packages");
                        final List<String> packageList = new LinkedList<>();
                        // packages
                        for (int index = 0; index != packages.length(); ++index) {
                            packageList.add(packages.optString(index));
                        }

                        final JSONArray types = object.optJSONArray("types");
                        final JSONObject mapping = object.optJSONObject("mapping");
                        // Example: an entry
                        // {"name":"Demo","packages":["p.a","p.b"],"types":[1,2],"mapping":{"1":"C"}}
                        // gives types 1 and 2 the list [p.a, p.b] and the name Demo, but only type
                        // 1 gets class name C. A type listed in two entries keeps the values of
                        // whichever entry is parsed last.
                        for (int index = 0; index != types.length(); ++index) {
                            final int t = types.optInt(index);
                            sTypeMap.put(t, packageList);
                            sAppNameMap.put(t, name);
                            sBackMap.put(t, canBack);
                            sInsertMap.put(t, insert);

                            if (mapping != null) {
                                // Mapping keys are the type written as a string, so type 7 is
                                // looked up as "7"; a missing or empty value adds no class entry.
                                final String className = mapping.optString(t + "");
                                if (!TextUtils.isEmpty(className)) {
                                    sClassMap.put(t, className);
                                }
                            }
                        }
                        sPlatformMap.put(key, packageList);
                    }
                    UniSdkUtils.i(TAG, "" + sPlatformMap);
                    UniSdkUtils.i(TAG, "" + sTypeMap);
                    UniSdkUtils.i(TAG, "" + sAppNameMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    static List<String> getPackageSet(String platform) {
        // A null or empty platform returns null without a lookup; otherwise the key is lowercased
        // before matching.
        if (TextUtils.isEmpty(platform)) return null;
        return sPlatformMap.get(platform.toLowerCase());
    }

    static List<String> getPackageSet(int type) {
        return sTypeMap.get(type);
    }

    static String getAppName(int type) {
        return sAppNameMap.get(type);
    }

    static String getClassName(int type) { return sClassMap.get(type); }

    /**
     * Inverts can_back, so an unknown type, which reads false, gives true.
     */
    static boolean shouldShowFloating(int type) {
        return !sBackMap.get(type);
    }

    /**
     * An unknown type reads false.
     */
    static boolean shouldInsertUri(int type) { return sInsertMap.get(type); }

    /**
     * Returns the text read so far even when reading fails part way, and an empty string when the
     * source cannot be opened. The copy is written only when it did not exist yet, so a changed
     * asset never replaces an existing copy.
     */
    private static String copyAndReadAssets(Context context, String sourceFile, String destFile) {
        InputStream input = null;
        OutputStream output = null;
        StringBuilder sb = new StringBuilder();
        try {
            final File f = new File(destFile);
            if (f.exists()) {
                input = new FileInputStream(f);
            } else {
                input = context.getAssets().open(sourceFile);
                Log.d(TAG, "createNewFile result=" + f.createNewFile());
                output = new FileOutputStream(f);
            }

            // 执行拷贝
            byte[] buffer = new byte[1024];
            int len = input.read(buffer);
            while (len > 0) {
                sb.append(new String(buffer, 0, len));
                if (output != null) {
                    output.write(buffer, 0, len);
                }
                len = input.read(buffer);
            }
            if (output != null) {
                output.flush();
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "" + e);
        } catch (IOException e) {
            Log.w(TAG, "" + e);
        } finally {
            // Both streams are closed here whichever branch opened them; the output stream is only
            // non-null on the first run.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        return sb.toString();
    }
}
