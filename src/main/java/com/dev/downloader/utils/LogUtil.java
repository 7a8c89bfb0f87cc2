/*
 * Wraps Android logging behind a level check on orbitLogOpen and can also append each line to a
 * timestamped file. init chooses the folder and file name, registers the handler on the logger
 * worker and posts -362; the handler then reads the optional JSON config and the marker file and
 * turns file writing on or off. Each logged line is posted as a -360 message carrying its pieces,
 * and the handler writes a timestamp, the pieces and a newline through a lazily opened Okio sink.
 * It then schedules a -361 flush 10 s later. Until -362 has run, writeFileOpen is false, so lines
 * reach logcat but not the file.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.thread.Worker;
import com.netease.ntunisdk.okio.BufferedSink;
import com.netease.ntunisdk.okio.BufferedSource;
import com.netease.ntunisdk.okio.Okio;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class LogUtil {

    private static boolean writeFileOpen = false;
    private static final String TAG = "DlCompact#";

    /*
    <1 log closed
    >=1 log e open
    >=2 log w open
    >=3 log i open
    */
    public static short pcdnLogOpen;
    public static short orbitLogOpen;

    /**
     * Named with the time init ran; the file is created by sinkMsg on the first write.
     */
    private static File logFile;

    /**
     * Opened lazily and kept open; only the logger handler writes to it and flushes it.
     */
    private static BufferedSink sink;

    private static SimpleDateFormat format;

    private static File logBaseFolder;

    private static final String LOG_PREFIX = "[UNISDK ORBIT] ";

    public static boolean forceLogopen;

    public static void init(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, hence the fallback
        // folder.
        logBaseFolder = context.getExternalCacheDir();
        if (null == logBaseFolder) {
            logBaseFolder = context.getExternalFilesDir("orbit3log");
        }
        logFile = new File(logBaseFolder, "orbit3_" + new SimpleDateFormat("MMdd_HHmmss", Locale.US).format(new Date()) + ".log");
        Worker.registerCallback(Worker.getLoggerInstance(), new LogMessageHandler());
        Worker.getLoggerInstance().sendEmptyMessage(-362);
    }

    public static void setWriteFile(boolean open) {
        if (open) {
            if (null != logBaseFolder) {
                File[] files = logBaseFolder.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        return file.isFile() && name.startsWith("orbit3_") && name.endsWith(".log");
                    }
                });
                // Keeps the newest nine files, because names embed MMdd_HHmmss and name order
                // follows time. With 12 files the loop deletes the first 3; with fewer than nine
                // files nothing is deleted.
                if (null != files && files.length >= 9) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            return f1.getName().compareTo(f2.getName());
                        }
                    });
                    final int clear = 9;
                    for (int i = 0; i < files.length - clear; i++) {
                        files[i].delete();
                    }
                }
            }
        } else {
            // Closing drops any pending flush message.
            Worker.getLoggerInstance().removeMessages(-361);
        }
        writeFileOpen = open;
    }

    public static void setLFOpen() {
        setWriteFile(true);
        // Level 5 passes every check in i, w and e.
        orbitLogOpen = 5;
    }

    /*
    read log levels from unisdk_log_open.json, else open all logs in debug mode
    */
    private static void readLogTrigger() {
        final File configFile = new File(logBaseFolder, "unisdk_log_open.json");
        // The config file wins; the debug flags apply only when it is absent. A missing channel
        // leaves its level unchanged, while a channel without logOpen sets the level to 0, since
        // optInt returns 0 for a missing key.
        if (configFile.exists()) {
            final String source = source(configFile);
            try {
                final JSONObject rawJsonObject = new JSONObject(source);

                final JSONObject channelsJsonObject = rawJsonObject.optJSONObject("channels");
                if (null != channelsJsonObject) {

                    final JSONObject dlcompactJsonObject = channelsJsonObject.optJSONObject("orbit");
                    if (null != dlcompactJsonObject) {
                        orbitLogOpen = (short) dlcompactJsonObject.optInt("logOpen");
                    }

                    final JSONObject pcdnJsonObject = channelsJsonObject.optJSONObject("orbitpcdn");
                    if (null != pcdnJsonObject) {
                        pcdnLogOpen = (short) pcdnJsonObject.optInt("logOpen");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (UniBaseUtil.isUniSdkDebugOn() || DownloadManager.debugOpen()) {
            orbitLogOpen = 5;
        }
    }

    public static void i(String tag, String msg) {
        if (orbitLogOpen >= 3) {
            Log.i(TAG + tag, LOG_PREFIX + msg);
            writeFile("Info/", tag, ": ", msg);
        }
    }

    /**
     * Logs at info level whatever orbitLogOpen is; the file copy still depends on writeFileOpen.
     */
    public static void i_f(String tag, String msg) {
        Log.i(TAG + tag, LOG_PREFIX + msg);
        writeFile("Info/", tag, ": ", msg);
    }

    public static void w(String tag, String msg) {
        if (orbitLogOpen >= 2) {
            Log.w(TAG + tag, LOG_PREFIX + msg);
            writeFile("Warning/", tag, ": ", msg);
        }
    }

    public static void e(String tag, String msg) {
        if (orbitLogOpen >= 1) {
            Log.e(TAG + tag, LOG_PREFIX + msg);
            writeFile("Error/", tag, ": ", msg);
        }
    }

    private static void writeFile(String... msgArray) {
        if (writeFileOpen) {
            // The pieces travel as one String array, and the handler writes them back to back
            // after a timestamp, giving for example '<timestamp> Info/tag: msg' on one line.
            Message.obtain(Worker.getLoggerInstance(), -360, msgArray).sendToTarget();
        }
    }

    /**
     * Reads the whole file as UTF-8 and returns null if reading fails.
     */
    private static String source(File file) {
        BufferedSource source;
        String utf8 = null;
        try {
            source = Okio.buffer(Okio.source(file));
            utf8 = source.readUtf8();
            source.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return utf8;
    }

    private static void sinkMsg(String msg) {
        if (!writeFileOpen)
            return;
        try {
            if (null == sink && null != logFile) {
                sink = Okio.buffer(Okio.sink(logFile));
            }
            if (null != sink) {
                sink.writeUtf8(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // Other throwables only go to logcat, so a failing write does not propagate to the
            // handler.
            Log.e(TAG, "" + t);
        }
    }

    private static class LogMessageHandler implements Handler.Callback {

        /**
         * True while a flush is pending, so a burst of lines shares one flush 10 s after the first
         * line.
         */
        private boolean scheduled = false;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -360:
                    if (null == format) {
                        // Built and used only on this handler's thread, since SimpleDateFormat is
                        // not thread-safe.
                        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    }
                    sinkMsg(format.format(new Date()));
                    sinkMsg(" ");
                    if (msg.obj instanceof String) {
                        sinkMsg((String) msg.obj);
                    } else if (msg.obj instanceof String[]) {
                        String[] strings = (String[]) msg.obj;
                        for (String string : strings) {
                            sinkMsg(string);
                        }
                    }
                    sinkMsg("\n");
                    if (!scheduled) {
                        scheduled = true;
                        Worker.getLoggerInstance().sendEmptyMessageDelayed(-361, 10 * 1000);
                    }

                    break;
                case -361:
                    if (null != sink)
                        try {
                            sink.emit();
                            // Clearing the flag lets the next line queue a new flush.
                            scheduled = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    break;
                case -362:
                    readLogTrigger();
                    // The marker file turns file logging on even without debug mode.
                    forceLogopen = new File(logBaseFolder, "orbit3_logopen").isFile();
                    setWriteFile(DownloadManager.debugOpen() || forceLogopen);
                    break;
            }
            return false;
        }
    }

}
