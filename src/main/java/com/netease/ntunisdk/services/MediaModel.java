/*
 * Gson model for the media upload responses. It holds the id that later upload steps send, and a
 * processing block whose checks decide whether to post, poll again or fail.
 */
package com.netease.ntunisdk.services;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class MediaModel {
    @SerializedName("media_id")
    public long mediaId;

    @SerializedName("media_id_string")
    public String mediaIdString;

    @SerializedName("size")
    public long size;

    @SerializedName("expires_after_secs")
    public int expiresAfterSecs;

    // Read from FINALIZE and STATUS responses
    @SerializedName("processing_info")
    public ProcessingInfo processingInfo;

    public static class ProcessingInfo {
        @SerializedName("progress_percent")
        public int progressPercent;

        @SerializedName("check_after_secs")
        public int checkAfterSecs;

        @SerializedName("state")
        public String state;

        @SerializedName("error")
        public Error error;

        public boolean suc() {
            // Counts as done when progress reaches 100 or the state is "succeeded";
            // TextUtils.equals makes a null state simply false.
            return 100 == progressPercent || TextUtils.equals("succeeded", state);
        }

        public boolean fail() {
            // Any error object means failure. Status polling tests suc first, so a finished upload
            // that also carries an error still counts as success.
            return null != error;
        }
    }

    public static class Error {
        @SerializedName("code")
        public int code;

        @SerializedName("name")
        public String name;

        @SerializedName("message")
        public String message;
    }

}
