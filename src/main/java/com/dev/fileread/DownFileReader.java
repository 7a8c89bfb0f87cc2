/*
 * Lets a developer pick download-job text files from the app's external "orbit" folder and run
 * them. copy and copyTypes fill that folder from the bundled "orbit" assets. show lists matching
 * files and subfolders in a dialog, and a click hands the chosen file to parseTxtAndDo.
 * parseTxtAndDo rewrites package and storage paths, may add the client picked through
 * chooseClient, and sends each JSON job either to DownloadManager.process with the callback or to
 * the SDK's extendFunc when the callback is null. The static client field is the only state shared
 * between the dialog and the parser.
 */
package com.dev.fileread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.widget.Toast;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.callback.DownloadJobCallback;
import com.dev.downloader.thread.Worker;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownFileReader {
    /**
     * Asset subfolder names under "orbit". copy skips these names and copyTypes copies each one
     * into a subfolder of the same name, so top-level files and these folders are handled
     * separately.
     */
    private static final HashSet<String> folderSet = new HashSet<>();

    static {
        folderSet.add("other");
        folderSet.add("list");
        folderSet.add("patch");
        folderSet.add("options");
        folderSet.add("append");
        folderSet.add("special");
        folderSet.add("token-auth");
        folderSet.add("series");
    }

    /**
     * Selected client name, or null for the default entry. The chooseClient dialog writes it, and
     * parseTxtAndDo reads it for every line it processes.
     */
    private static String client = null;

    private static final String[] CLIENTS = {"default", "other-1", "other-2"};

    public static void chooseClient(Context context) {
        Worker.getMainInstance().post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle("Choose a client").setItems(CLIENTS,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 ("default") clears the client so no key is added; for
                                // example, which 2 stores "other-2".
                                client = (which == 0) ? null : CLIENTS[which];
                            }
                        }).create().show();
            }
        });
    }

    public static String getClient() {
        return client;
    }

    /**
     * Starts browsing at the "orbit" folder under the app's external files directory, which is the
     * same folder copy fills.
     */
    public static void show(final Context context, final DownloadJobCallback callback) {
        final File orbit = new File(context.getExternalFilesDir(null), "orbit");
        show(context, orbit, callback);
    }

    /**
     * Lists the folder's entries, with directories shown in brackets. Clicking a directory opens a
     * fresh dialog for it, and clicking a file initializes DownloadManager and then parses the
     * file. The captured files array is what the dialog index refers to, so items and files must
     * stay in the same order. If the folder is missing or has no matching entries, a short toast
     * is shown instead.
     */
    public static void show(final Context context, final File folder, final DownloadJobCallback callback) {
        final File[] files = getCaseFiles(folder);
        if (files != null && files.length != 0) {
            final String[] items = new String[files.length];
            for (int i = 0; i != items.length; ++i) {
                String name = files[i].getName();
                if (files[i].isDirectory())
                    name = "[" + name + "]";
                items[i] = name;
            }

            Worker.getMainInstance().post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (files[which].isDirectory()) {
                                show(context, files[which], callback);
                                return;
                            }
                            DownloadManager.init(context, true);
                            parseTxtAndDo(context, new File(folder, files[which].getName()), callback);
                        }
                    }).create().show();
                }
            });

        } else
            Toast.makeText(context, "no download txt found", Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies each top-level asset file under "orbit" into the external folder, skipping names in
     * folderSet, then queues copyTypes for the subfolders. A target is written only when it is
     * missing or at most 2 bytes long. So a saved file with real content is kept, while one
     * holding just "{}" is replaced.
     */
    public static void copy(final Context context) {
        Worker.getWorkerInstance().post(new Runnable() {
            @Override
            public void run() {
                if (context == null)
                    return;
                File defaultFile = new File(context.getExternalFilesDir(null), "orbit");
                if (!defaultFile.exists()) {
                    defaultFile.mkdir();
                }
                // One try covers the whole loop, so a single failing asset stops the copying of
                // the rest.
                try {
                    AssetManager assets = context.getAssets();
                    String[] list = assets.list("orbit");
                    for (String name : list) {
                        if (folderSet.contains(name))
                            continue;
                        File targetFile = new File(defaultFile, name);
                        if (!targetFile.exists() || targetFile.length() <= 2) {
                            FileWriter fileWriter = new FileWriter(targetFile);
                            BufferedReader fileReader = new BufferedReader(
                                    new InputStreamReader(assets.open("orbit/" + name)));
                            String readLine = null;
                            while ((readLine = fileReader.readLine()) != null) {
                                // Each line is written with '\n' appended, so the copy ends with a
                                // newline even when the asset did not.
                                fileWriter.write(readLine);
                                fileWriter.append('\n');
                            }
                            fileReader.close();
                            fileWriter.close();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        copyTypes(context);
    }

    /**
     * Works like copy for each folder name in folderSet, creating the subfolder first. HashSet
     * iteration order is unspecified, so folders are copied in no fixed order.
     */
    public static void copyTypes(final Context context) {
        Worker.getWorkerInstance().post(new Runnable() {
            @Override
            public void run() {
                if (context == null)
                    return;
                File defaultFile = new File(context.getExternalFilesDir(null), "orbit");
                if (!defaultFile.exists()) {
                    defaultFile.mkdir();
                }

                Iterator<String> iterator = folderSet.iterator();
                while (iterator.hasNext()) {
                    final String type = iterator.next();
                    File fFile = new File(defaultFile, type);
                    if (!fFile.exists()) {
                        fFile.mkdir();
                    }
                    // The try sits inside the loop, so a failure in one folder still lets the
                    // remaining folders be copied.
                    try {
                        AssetManager assets = context.getAssets();
                        String[] list = assets.list("orbit/" + type);
                        for (String name : list) {
                            File targetFile = new File(fFile, name);
                            if (!targetFile.exists() || targetFile.length() <= 2) {
                                FileWriter fileWriter = new FileWriter(targetFile);
                                BufferedReader fileReader = new BufferedReader(
                                        new InputStreamReader(assets.open("orbit/" + type + "/" + name)));
                                String readLine = null;
                                while ((readLine = fileReader.readLine()) != null) {
                                    fileWriter.write(readLine);
                                    fileWriter.append('\n');
                                }
                                fileReader.close();
                                fileWriter.close();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads the file on the worker instance, rewrites each line, joins the lines with no separator
     * and dispatches the result. Any Throwable is caught and printed, so a bad file ends only its
     * own job.
     */
    private static void parseTxtAndDo(final Context context, final File file, final DownloadJobCallback callback) {
        Worker.getWorkerInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    String pkg = context.getPackageName();
                    String nPath = context.getExternalFilesDir(null).getPath();
                    String oPath1 = "/sdcard/Android/data/" + pkg + "/files";
                    String oPath2 = "/storage/emulated/0/Android/data/" + pkg + "/files";

                    BufferedReader src = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    StringBuilder result = new StringBuilder();
                    String readLine = null;
                    while ((readLine = src.readLine()) != null) {
                        // Replacing [PACKAGE] first turns a templated path such as
                        // "/sdcard/Android/data/[PACKAGE]/files/a.zip" into the old-style prefix.
                        // The next two replacements then turn that prefix into the real external
                        // files path.
                        readLine = readLine.replace("[PACKAGE]", pkg).replace(oPath1, nPath).replace(oPath2, nPath);
                        // put the chosen client in front of each methodId key
                        if (getClient() != null) {
                            // For example, with "other-1" chosen, "\"methodId\": 5" becomes
                            // "\"client\": \"other-1\", \"methodId\": 5".
                            readLine = readLine.replace("\"methodId\"", "\"client\": \"" + getClient() + "\", \"methodId\"");
                        }
                        result.append(readLine);
                    }
                    src.close();

                    String job = result.toString().trim();
                    // Text wrapped in brackets is parsed as a JSON array, and each element is
                    // reserialized and dispatched on its own, in array order. Anything else is
                    // dispatched unchanged as a single job string.
                    if (job.startsWith("[") && job.endsWith("]")) {
                        JSONArray array = new JSONArray(job);
                        for (int i = 0; i != array.length(); ++i) {
                            JSONObject obj = array.optJSONObject(i);
                            job = obj.toString();

                            // A null callback sends the job to SdkMgr's download instance through
                            // extendFunc instead of DownloadManager.
                            if (callback == null)
                                SdkMgr.getDLInst().extendFunc(job);
                            else
                                DownloadManager.process(job, callback);
                        }
                    } else {
                        if (callback == null)
                            SdkMgr.getDLInst().extendFunc(job);
                        else
                            DownloadManager.process(job, callback);
                    }
                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when the folder does not exist. Otherwise it keeps subdirectories plus regular
     * files whose names start with "downfile" and are longer than 2 bytes. listFiles gives no
     * order guarantee, so the dialog order can vary.
     */
    private static File[] getCaseFiles(File orbit) {
        if (!orbit.exists())
            return null;
        File[] files = orbit.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(dir, filename);
                return (filename.startsWith("downfile") && file.isFile() && file.length() > 2) || file.isDirectory();
            }
        });
        return files;
    }
}
