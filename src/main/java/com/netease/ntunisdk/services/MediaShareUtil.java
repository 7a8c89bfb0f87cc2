/*
 * Runs a chunked video upload in a chain of asynchronous calls. INIT comes first, then one APPEND
 * per 4 MiB segment, sent strictly one after another, then FINALIZE, then STATUS polls on the main
 * looper until processing ends. The request JSON set by setObj is shared state: setObj must be
 * called before shareVideo. On success the media id is written into the JSON and passed to the
 * SdkBase extendFunc as a media status update; on any failure the JSON gets an error and goes to
 * extendFuncCall.
 */
package com.netease.ntunisdk.services;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.netease.ntunisdk.UniTwitterApiClient;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.internal.network.OAuth1aInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaShareUtil {
    private static final String TAG = "MediaShareUtil";
    /**
     * These are written into the request as methodId and srcMethodId when the finished media id is
     * handed on.
     */
    private static final String METHODID_POST_MEDIA_UPDATE = "postMediaStatusUpdate";
    private static final String METHODID_POST_VIDEO_UPDATE = "postVideoStatusUpdate";

    /**
     * Each APPEND carries at most 4,194,304 bytes; the segment count and the offsets are derived
     * from this.
     */
    private static final long SEGMENT_LENGTH = (4 * 1024 * 1024);// 4M

    /**
     * Created on the first getInstance call; later calls return that same object and ignore their
     * argument.
     */
    private static MediaShareUtil instance;
    /**
     * Held weakly, so if the SdkBase is collected, fail and post report nothing.
     */
    private final WeakReference<SdkBase> ref;
    /**
     * Runs the delayed STATUS polls; the wait comes from the server's check_after_secs.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    /**
     * Each step reads from and adds keys to this request object, then sends the same object back
     * whole.
     */
    private JSONObject jsonObject;
    /**
     * Built lazily on the first APPEND and reused for later segments. Its OAuth interceptor holds
     * the session that was active when it was built.
     */
    private OkHttpClient okHttpClient;

    private MediaShareUtil(SdkBase base) {
        this.ref = new WeakReference<>(base);
    }

    public static MediaShareUtil getInstance(SdkBase base) {
        if (null == instance) {
            instance = new MediaShareUtil(base);
        }
        return instance;
    }

    /**
     * Returns this, so a call can be chained straight into shareVideo.
     */
    public MediaShareUtil setObj(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }


    /**
     * Logs the message, stores it under "error" and sends the whole request JSON back through
     * extendFuncCall.
     */
    private void fail(String message) {
        if (ref.get() != null) {
            UniSdkUtils.e(TAG, "" + message);
            try {
                jsonObject.putOpt("error", "" + message);
            } catch (JSONException ignore) {
            }
            ref.get().extendFuncCall(this.jsonObject.toString());
        }
    }

    /**
     * Rewrites the request into a media status update carrying the uploaded id, then hands it to
     * extendFunc. JSON errors are ignored.
     */
    private void post(String media_ids) {
        if (ref.get() != null) {
            try {
                jsonObject.putOpt("methodId", METHODID_POST_MEDIA_UPDATE);
                jsonObject.putOpt("media_ids", media_ids);
                jsonObject.putOpt("srcMethodId", METHODID_POST_VIDEO_UPDATE);
            } catch (JSONException ignore) {
            }
            ref.get().extendFunc(this.jsonObject.toString());
        }
    }

    public void shareVideo(final UniTwitterApiClient twitterApiClient) {
        String video = jsonObject.optString("video");
        final File file = new File(video);

        // Rejects a missing path, a directory or an empty file. A zero length would give zero
        // segments, leaving the chain nothing to send.
        if (!file.exists() || !file.isFile() || 0 >= file.length()) {
            fail("invalid video: " + video);
            return;
        }

        final String mimeType = getMimeType(file);
        final long total_bytes = file.length();
        // Ceiling division: a 10,485,760-byte file gives 2 full segments plus a 2,097,152-byte
        // remainder, so the count is 3.
        final int segmentCount = (int) (total_bytes / SEGMENT_LENGTH + ((0 == (total_bytes % SEGMENT_LENGTH)) ? 0 : 1));

        // INIT declares the total size and type, and a 2xx reply starts APPEND at segment 0.
        twitterApiClient.getMediaInitService().init("INIT", total_bytes, mimeType, "tweet_video").enqueue(new Callback<MediaModel>() {
            @Override
            public void success(Result<MediaModel> result) {
                UniSdkUtils.i(TAG, "" + String.valueOf(result.data));
                if (result.response.isSuccessful()) {
                    append2(twitterApiClient, file, mimeType, result.data, 0, segmentCount);
                } else {
                    fail("init service fail");
                }
            }

            @Override
            public void failure(TwitterException e) {
                fail("" + e.getMessage());
            }
        });
    }

    /**
     * Uploads segment index and, on success, calls itself from the HTTP callback for the next one.
     * Only one APPEND is in flight at a time, and the last success moves on to FINALIZE.
     */
    private void append2(final UniTwitterApiClient twitterApiClient, final File file, final String mimeType, final MediaModel media_id, final int index, final int segmentCount) {
        if (null == okHttpClient) {
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new OAuth1aInterceptor(TwitterCore.getInstance().getSessionManager()
                            .getActiveSession(), TwitterCore.getInstance().getAuthConfig()))
                    .build();
        }

        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(mimeType);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // SEGMENT_LENGTH is a long, so the offset is computed in long arithmetic. For
                // index 2 of the 10 MiB file, the offset is 8,388,608 and the length is
                // min(2,097,152, 4,194,304) = 2,097,152.
                final long offset = index * SEGMENT_LENGTH;
                long length = Math.min(file.length() - offset, SEGMENT_LENGTH);
                // Opens the file on every writeTo call and seeks to this segment's offset, so the
                // body can be written on its own.
                RandomAccessFile stream = new RandomAccessFile(file, "r");
                stream.seek(offset);
                // Each read asks for at most the 8,196-byte buffer or the bytes left, so the copy
                // never runs into the next segment.
                byte[] buffer = new byte[8 * 1024 + 4];
                while (length > 0) {
                    int read = stream.read(buffer, 0, (int) Math.min(buffer.length, length));
                    sink.write(buffer, 0, read);
                    length -= read;
                }
                stream.close();
            }
        };

        MultipartBody.Builder mBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        mBodyBuilder.addFormDataPart("command", "APPEND");
        // Segment numbers start at 0 and match the order in which segments are sent.
        mBodyBuilder.addFormDataPart("segment_index", "" + index);
        mBodyBuilder.addFormDataPart("media_id", media_id.mediaIdString);
        // The segment bytes go out as the "media" part with no filename, typed by the file's MIME
        // type.
        mBodyBuilder.addFormDataPart("media", null, fileBody);
        Request.Builder mRBuilder = new Request.Builder();
        Request request = mRBuilder.url("https://upload.twitter.com/1.1/media/upload.json")
                .post(mBodyBuilder.build())
                .addHeader("Content-Type", "multipart/form-data")
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                fail("" + e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                UniSdkUtils.i(TAG, call + ", " + response);
                if (response.isSuccessful()) {
                    // Goes on while a later segment remains; after index segmentCount - 1 the
                    // upload is finalized.
                    if (index < segmentCount - 1) {
                        append2(twitterApiClient, file, mimeType, media_id, index + 1, segmentCount);
                    } else {
                        finalM(twitterApiClient, media_id);
                    }
                } else {
                    fail("append service fail");
                }
            }
        });
    }

    /**
     * FINALIZE either returns ready media, which is posted at once, or a processing block whose
     * check_after_secs sets the wait before the first STATUS poll.
     */
    private void finalM(final UniTwitterApiClient twitterApiClient, final MediaModel media_id) {
        MediaFinalService mediaFinalService = twitterApiClient.getMediaFinalService();
        mediaFinalService.finalM("FINALIZE", media_id.mediaIdString).enqueue(new Callback<MediaModel>() {
            @Override
            public void success(Result<MediaModel> result) {
                UniSdkUtils.i(TAG, "" + String.valueOf(result.data));
                if (result.response.isSuccessful()) {
                    final MediaModel model = result.data;
                    if (null == model.processingInfo) {
                        post(model.mediaIdString);
                    } else {
                        // Seconds become milliseconds: a check_after_secs of 5 waits 5,000 ms on
                        // the main looper.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                status(twitterApiClient, model);
                            }
                        }, model.processingInfo.checkAfterSecs * 1000L);
                    }
                } else {
                    fail("final service fail");
                }
            }

            @Override
            public void failure(TwitterException e) {
                fail("" + e.getMessage());
            }
        });
    }

    /**
     * Polls until suc or fail holds, rescheduling itself after each check_after_secs. No count
     * limits the number of polls.
     */
    private void status(final UniTwitterApiClient twitterApiClient, final MediaModel media_id) {
        MediaStatusService mediaStatusService = twitterApiClient.getMediaStatusService();
        mediaStatusService.check("STATUS", media_id.mediaIdString).enqueue(new Callback<MediaModel>() {
            @Override
            public void success(Result<MediaModel> result) {
                UniSdkUtils.i(TAG, "" + String.valueOf(result.data));
                if (result.response.isSuccessful()) {
                    final MediaModel model = result.data;
                    // Unlike FINALIZE, a STATUS reply without a processing block is treated as a
                    // failure, not as ready.
                    if (null == model.processingInfo) {
                        fail("invalid processingInfo");
                    } else {
                        if (model.processingInfo.suc()) {
                            UniSdkUtils.i(TAG, "All suc");
                            post(model.mediaIdString);
                        } else if (model.processingInfo.fail()) {
                            fail("processingInfo fail result");
                        } else {
                            delayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    status(twitterApiClient, model);
                                }
                            }, model.processingInfo.checkAfterSecs * 1000L);
                        }
                    }
                } else {
                    fail("status service fail");
                }
            }

            @Override
            public void failure(TwitterException e) {
                fail("" + e.getMessage());
            }
        });
    }

    /**
     * Maps the extension through Android's MimeTypeMap and falls back to application/octet-stream
     * when there is no extension or no known type.
     */
    private static String getMimeType(File f) {
        String extension = getExtension(f.getName());
        if (!TextUtils.isEmpty(extension)) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (null != type) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    private static String getExtension(String filename) {
        if (null == filename) {
            return null;
        }
        int index = filename.lastIndexOf(".");
        // Takes the text after the last dot, so "clip.v2.mp4" gives "mp4", while "clip" and
        // "clip." give an empty extension.
        return 0 > index ? "" : filename.substring(index + 1);
    }
}
