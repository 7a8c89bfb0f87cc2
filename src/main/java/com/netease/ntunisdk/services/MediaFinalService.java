package com.netease.ntunisdk.services;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The absolute upload URL overrides the client's base URL. media_id must be the string id returned
 * by INIT.
 */
public interface MediaFinalService {
    /**
     * Media Finalize.
     * Finalize a media ID for use in a Tweet.
     *
     * @param command The upload command, "FINALIZE"
     * @param media_id The media ID returned by INIT.
     * @return a default {@link retrofit2.Call} with defined request method and parameters
     * */
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    @FormUrlEncoded
    Call<MediaModel> finalM(
            @Field("command") String command,
            @Field("media_id") String media_id);
}
