package com.netease.ntunisdk.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit definition for the followers ID list. Every parameter is boxed, so passing null leaves
 * that query parameter out of the request.
 */
public interface FollowersService {
    /**
     * Returns a cursored collection of user IDs for every user following
     * the specified user.
     *
     * @param user_id The ID of the user.
     * @param screen_name The screen name of the user.
     * @param cursor Causes the results to be broken into pages.
     * @param stringify_ids Whether ids are returned as strings.
     * @param count Specifies the number of IDs to attempt retrieval of.
     * @return a default {@link retrofit2.Call} with defined request method and parameters
     */
    @GET("/1.1/followers/ids.json")
    Call<ResponseBody> ids(
            @Query("user_id") Long user_id,
            @Query("screen_name") String screen_name,
            @Query("cursor") Integer cursor,
            @Query("stringify_ids") Boolean stringify_ids,
            @Query("count") Integer count);
}
