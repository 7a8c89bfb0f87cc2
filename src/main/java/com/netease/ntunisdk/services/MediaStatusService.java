package com.netease.ntunisdk.services;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Polled with the id from INIT until processing_info reports success or an error.
 */
public interface MediaStatusService {
    /**
     * Media Status.
     * Check the status of media uploaded via chunked upload.
     *
     * @param command The upload command, "STATUS"
     * @param media_id The media ID to check.
     * @return a default {@link retrofit2.Call} with defined request method and parameters
     * */
    @GET("https://upload.twitter.com/1.1/media/upload.json")
    Call<MediaModel> check(
            @Query("command") String command,
            @Query("media_id") String media_id);
}
