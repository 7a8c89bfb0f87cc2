/*
 * Keeps one device serial string for the process, stored in two places: a Base64-encoded JSON file
 * under external storage and a SharedPreferences entry through SPUtils. Init runs the loading work
 * on a background AsyncTask, or inline when already off the main thread. That work sets up
 * SPUtils, then loads the serial, then loads the UniSDK device ID. The serial lookup tries the
 * file first, then preferences, and generates a fresh value only when both are empty, writing it
 * back to both stores. GetSN reads the shared static field and reports "-2" until loading has set
 * it.
 */
package tv.danmaku.cc.media.player.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public class SNUtils {
    private static final String TAG = "SNUtils";

    /**
     * Directory under the external storage root that holds the key-value file; getSaveFilePath and
     * storeSNToFile both use it, so reads and writes reach the same file.
     */
    public static final String HEAD_DIRECTORY = "/ccvoice";
    /**
     * Cached serial; empty until loadAndWriteSNAsync sets it, and once it is non-empty later loads
     * skip all file and preference access.
     */
    private static String SN = "";
    /**
     * The leading slash lets getSaveFilePath append this directly onto HEAD_DIRECTORY.
     */
    private static final String EXT_KV_FILE = "/.cc_external_kv";
    private static final String DEVICE_SN = "device_sn";

    /**
     * Only the first Context is used. A Throwable from any step is printed rather than propagated,
     * so it skips the steps after it without affecting the caller.
     */
    public static class GetUtilTask extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... contexts) {
            if (null == contexts) {
                return null;
            }
            Context context = contexts[0];
            if (null == context) {
                return null;
            }

            try {
                // Must come before the two calls below, since both read and write preferences and
                // SPUtils ignores calls made before Init.
                SPUtils.Init(context);
                loadAndWriteSNAsync();
                UniSDKDeviceIDUtils.InitUnisdkDeviceId(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Calling doInBackground directly runs the work synchronously, so from a worker thread the
     * serial is ready when Init returns. From the main thread the work is queued on an AsyncTask,
     * and GetSN may still return "-2" for a while.
     */
    public static void Init(Context context) {
        // 被调用的线程不是主线程
        if(Looper.myLooper() != Looper.getMainLooper()){
            new SNUtils.GetUtilTask().doInBackground(context);
            return;
        }

        new SNUtils.GetUtilTask().execute(context);
    }

    /**
     * Returns the "-2" sentinel while SN is empty, that is, before loading finishes or when
     * generation produced an empty string.
     */
    public static String GetSN() {
        if (SN.isEmpty()) {
            return "-2";
        }
        return SN;
    }

    /**
     * 依次从外部存储文件、sp读取SN，都没有则重新生成，并刷新SN
     */
    private static void loadAndWriteSNAsync() {
        if (SN == null || SN.isEmpty()) {
            String snFile = loadSNFromFile();
            Log.i(TAG, "load " + snFile);
            // 从文件缓存中读取SN
            if (snFile != null && !snFile.isEmpty()) {
                try {
                    SN = snFile;
                    // 拿到sn，检查sp中的值是否一致
                    String snSp = SPUtils.getSwitcherValueString(SPUtils.SP_KEY_SN);
                    // The file value wins: when preferences hold anything else, including the
                    // empty string SPUtils returns for a missing key, they are overwritten so both
                    // stores agree.
                    if (snSp != null && !snFile.equals(snSp)) {
                        // sp与sn不一致，把sn写入sp
                        Log.i(TAG, "st sp " + snFile);
                        SPUtils.setSwicherString(SPUtils.SP_KEY_SN, snFile);
                    }
                } catch (Throwable e) {
                    Log.e(TAG, "get sn from file " + e.toString());
                }
                return;
            }

            String snSp = null;
            // 从sp读取SN
            try {
                snSp = SPUtils.getSwitcherValueString(SPUtils.SP_KEY_SN);
            } catch (Throwable e) {
                Log.e(TAG, "get sn from switch " + e.toString());
            }
            if (snSp != null && !snSp.isEmpty()) {
                // A value found only in preferences is copied back to the file, so the file lookup
                // succeeds next time.
                storeSNToFile(snSp);
                SN = snSp;
                return;
            }

            // 重新生成SN，尝试写入文件、sp
            SN = genSN();
            try {
                Log.i(TAG, "gen " + SN);
                SPUtils.setSwicherString(SPUtils.SP_KEY_SN, SN);
                storeSNToFile(SN);
            } catch (Throwable e) {
                Log.e(TAG, "set switch " + e.toString());
            }
        }
    }

    /**
     * Returns the device_sn entry of the decoded JSON, or null when the file is missing, empty or
     * unparsable, or lacks the key. Errors are logged, not thrown.
     */
    private static String loadSNFromFile() {
        try {
            File f = new File(getSaveFilePath());
            if (f.exists()) {
                String kvInfo = file2String(f);
                if (kvInfo != null && !kvInfo.isEmpty()) {
                    JSONObject d = new JSONObject(new String(Base64.decode(kvInfo)));
                    if (d.has(DEVICE_SN)) {
                        String sn = d.optString(DEVICE_SN, "-2");
                        return sn;
                    }
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    private static String storeSNToFile(String sn) {
        try {
            File f = new File(getSaveFilePath());
            JSONObject d = null;
            String kvInfo;
            // Reading the existing object first keeps any other keys in the file; only device_sn
            // is replaced.
            if (f.exists()) {
                kvInfo = file2String(f);
                if (kvInfo != null && !kvInfo.isEmpty()) {
                    d = new JSONObject(new String(Base64.decode(kvInfo)));
                }
            }

            if (d == null) {
                d = new JSONObject();
            }

            d.put(DEVICE_SN, sn);
            Log.i(TAG, "store " + sn);
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + SNUtils.HEAD_DIRECTORY;
            kvInfo = d.toString();
            // saveFile joins its arguments with "/", and EXT_KV_FILE already starts with "/". The
            // doubled slash is collapsed by File, so this writes the same file that
            // getSaveFilePath reads.
            saveFile(dir, EXT_KV_FILE, Base64.encode(kvInfo));
        } catch (Throwable e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    /**
     * Example: a UUID's 32 hex digits without dashes are cut to the first 15, and the "3" prefix
     * makes a 16-character serial. Returns "" only if this throws.
     */
    private static String genSN() {
        try {
            String uuid = UUID.randomUUID().toString();
            uuid = uuid.replace("-", "");
            String sn = uuid.substring(0, 15);
            return String.format(Locale.US, "3%s", sn);
        } catch (Throwable e) {
            Log.e(TAG, "gen sn exception " + e.toString());
        }
        return "";
    }

    private static String getSaveFilePath() {
        return String.format("%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), SNUtils.HEAD_DIRECTORY, EXT_KV_FILE);
    }

    /**
     * A missing file reads as "" rather than failing; read errors still reach the caller as
     * IOException.
     */
    private static String file2String(File file) throws IOException {
        if (file == null || !file.exists()) {
            return "";
        }

        InputStream inputStream = new FileInputStream(file);
        return inputStream2String(inputStream);
    }

    /**
     * Reads in 1024-char chunks until read returns -1, decoding with the platform default charset,
     * then closes the reader chain and the stream.
     */
    private static String inputStream2String(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }

        String resultString = "";
        StringBuilder sbWriter = new StringBuilder();
        InputStreamReader isReader = new InputStreamReader(inputStream);
        BufferedReader bufReader = new BufferedReader(isReader);
        char[] cache = new char[1024];
        int cnt = 0;

        while (-1 != (cnt = bufReader.read(cache))) {
            sbWriter.append(cache, 0, cnt);
        }

        bufReader.close();
        isReader.close();
        inputStream.close();

        resultString = sbWriter.toString();

        return resultString;
    }

    /**
     * Creates the directory and an empty file first, and returns early if that fails. The write
     * then truncates the file (append is false), so the content replaces what was there. Write
     * failures are only logged.
     */
    private static void saveFile(String saveDir, String fileName, String content) {
        final String tag = "SNUtils";

        String filePath = "";
        try {
            filePath = String.format("%s/%s", saveDir, fileName);

            File dir = new File(saveDir);
            File file_path = new File(filePath);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            if (!file_path.exists()) {
                file_path.createNewFile();
            }
        } catch (Exception ex) {
            Log.w(tag, "save file \"" + filePath + "\" exception ", ex);
            return;
        }

        BufferedWriter bw = null;
        FileWriter fw = null;

        try {
            fw = new FileWriter(filePath, false);
            bw = new BufferedWriter(fw);

            bw.write(content);
            bw.flush();
        } catch (Exception ex) {
            Log.w(tag, "write content to file \"" + filePath + "\" exception ", ex);
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
