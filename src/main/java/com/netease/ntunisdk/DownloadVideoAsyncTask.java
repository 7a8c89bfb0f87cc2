/*
 * Downloads the file at the share info's video URL to a local file on a background thread, then
 * replaces that URL with the local path. The two static helpers differ only in the default suffix
 * they pass, .mp4 or .mp3, and both start the task at once. The destination file, context and
 * callback handling come from DownloadImageAsyncTask.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.ShareInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadVideoAsyncTask extends DownloadImageAsyncTask {

    static void downloadVideo(Context context, String accessToken, ShareInfo shareInfo, FbMediaProcessCallback outerCallback) {
        // Audio is also fetched from getVideoUrl, because the helpers differ only in the suffix.
        DownloadVideoAsyncTask task = new DownloadVideoAsyncTask(context, shareInfo, outerCallback, ".mp4");
        task.execute();
    }

    static void downloadAudio(Context context, String accessToken, ShareInfo shareInfo, FbMediaProcessCallback outerCallback) {
        DownloadVideoAsyncTask task = new DownloadVideoAsyncTask(context, shareInfo, outerCallback, ".mp3");
        task.execute();
    }

    /**
     * defaultSuffix is inherited and is assigned after super(...) returns, so the superclass
     * constructor runs before it is set.
     */
    DownloadVideoAsyncTask(Context context, ShareInfo shareInfo, FbMediaProcessCallback outerCallback, String defaultSuffix) {
        super(context, shareInfo, outerCallback);
        this.defaultSuffix = defaultSuffix;
    }

    @Override
    protected String doInBackground(Void... params) {
        String saveImagePath = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(shareInfo.getVideoUrl()).openConnection();

            connection.setDoInput(true);
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            FileOutputStream os = new FileOutputStream(filePath);
            byte buf[] = new byte[8192];
            int size = 0;
            // Copies in 8 KB chunks until read reports end of stream with -1.
            while ((size = inputStream.read(buf)) > 0) {
                os.write(buf, 0, size);
            }
            os.flush();
            os.close();
            inputStream.close();

            saveImagePath = filePath.getPath();
            // Any later getVideoUrl call on this shared ShareInfo now gets the local file path
            // instead of the remote URL.
            shareInfo.setVideoUrl(saveImagePath);

            return saveImagePath;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
