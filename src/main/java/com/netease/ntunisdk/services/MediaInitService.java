package com.netease.ntunisdk.services;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The INIT step of a chunked upload. The returned mediaIdString is what APPEND, FINALIZE and
 * STATUS later send as media_id.
 */
public interface MediaInitService {
    /**
     * Media Init.
     * Starts a chunked media upload and returns a media ID.
     *
     * @param command The upload command, "INIT"
     * @param total_bytes The size of the media in bytes.
     * @param media_type The MIME type of the media.
     * @param media_category The media category.
     * @return a default {@link retrofit2.Call} with defined request method and parameters
     */
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    @FormUrlEncoded
    Call<MediaModel> init(
            @Field("command") String command,
            @Field("total_bytes") Long total_bytes,
            @Field("media_type") String media_type,
            @Field("media_category") String media_category);
}
