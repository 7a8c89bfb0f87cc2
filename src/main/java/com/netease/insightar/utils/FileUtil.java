/*
 * Recursively copies a tree of bundled assets into the app's external files directory, keeping
 * their relative paths. copyAssetsToApplicationDir treats a path with no listed children as a file
 * and hands it to copyAssetFile. Otherwise it creates the matching directory and recurses into
 * each child.
 */
package com.netease.insightar.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    private static void copyAssetFile(Context context, String filename) {
        AssetManager assetManager = context.getAssets();

        InputStream inputStream = null;
        OutputStream outputStream = null;
        String fullName = null;

        try {
            inputStream = assetManager.open(filename);
            // A trailing .jpg is cut from the destination name, so the asset marker.dat.jpg is
            // written as marker.dat.
            if (filename.endsWith(".jpg"))
                fullName = context.getExternalFilesDir(null).getAbsolutePath() + "/" + filename.substring(0, filename.length() - 4);
            else
                fullName = context.getExternalFilesDir(null).getAbsolutePath() + "/" + filename;

            outputStream = new FileOutputStream(fullName);

            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            inputStream = null;
            outputStream.flush();
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFileFromAssets() of " + fullName);
            Log.e("tag", "Exception in copyFileFromAssets() " + e.toString());
        }
    }

    public static boolean copyAssetsToApplicationDir(Context context, String directory) {
        AssetManager assetManager = context.getAssets();

        String[] files;
        try {
            files = assetManager.list(directory);

            // AssetManager.list returns an empty array for a file path, so an empty listing marks
            // a leaf to copy.
            if (files.length == 0) {
                copyAssetFile(context, directory);
            } else {
                String fullPath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + directory;
                File dir = new File(fullPath);
                // Paths starting with images, sounds or webkit get no directory and no recursion,
                // so their contents are not copied.
                if (!dir.exists() && !directory.startsWith("images") && !directory.startsWith("sounds") && !directory.startsWith("webkit"))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                for (int i = 0; i < files.length; i++) {
                    String fileName = files[i];
                    String newDir;
                    // For the asset root "" no separator is added, so child paths stay relative,
                    // such as models/a.bin.
                    if (directory.equals(""))
                        newDir = "";
                    else
                        newDir = directory + "/";
                    if (!directory.startsWith("images") && !directory.startsWith("sounds") && !directory.startsWith("webkit"))
                        copyAssetsToApplicationDir(context, newDir + fileName);
                }
            }
            // True unless listing throws IOException; the results of the nested calls are ignored.
            return true;
        } catch (IOException e) {
            Log.e("tag", "I/O Exception", e);
        }

        return false;
    }
}
