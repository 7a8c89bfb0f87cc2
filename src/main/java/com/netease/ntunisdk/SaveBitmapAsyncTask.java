/*
 * Writes the bitmap held by a ShareInfo to a JPEG file off the main thread, then points the
 * ShareInfo's image at that file and hands the outcome to a callback. save is the entry point and
 * starts the task at once.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SaveBitmapAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final FbMediaProcessCallback callback;
    private final File saveFile;
    private final ShareInfo shareInfo;

    static void save(Context context, ShareInfo shareInfo, final FbMediaProcessCallback callback) {
        final SaveBitmapAsyncTask task = new SaveBitmapAsyncTask(context, shareInfo, callback);
        task.execute();
    }

    private SaveBitmapAsyncTask(Context context, ShareInfo shareInfo, final FbMediaProcessCallback callback) {
        this.callback = callback;
        this.shareInfo = shareInfo;
        // The file name uses whole seconds, so two tasks created in the same second target the
        // same file.
        this.saveFile = new File(context.getExternalFilesDir(null), "unifb_" + (System.currentTimeMillis() / 1000) + ".jpg");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        final Bitmap shareBitmap = shareInfo.getShareBitmap();
        // With no bitmap, no file is written and the result is false; the callback still receives
        // it.
        if (shareBitmap == null) return false;
        boolean saved = false;
        try {
            OutputStream outputStream = new FileOutputStream(saveFile);
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            // The bitmap is recycled once written and can't be drawn again; if writing fails it is
            // left intact and the image path is not changed.
            shareBitmap.recycle();
            shareInfo.setImage(saveFile.getPath());
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread; a null result is reported as false.
        if (callback != null) {
            callback.done(result == null ? false : result, shareInfo);
        }
    }
}
