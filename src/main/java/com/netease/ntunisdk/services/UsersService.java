package com.netease.ntunisdk.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A collection of informational endpoints for Twitter Users
 */
public interface UsersService {
    /**
     * Returns extended information of users, specified by either ID, screen name, or combination of the two.
     * @param screen_name A comma separated list of screen names.
     * @param user_id A comma separated list of user IDs.
     * @param include_entities when set to false, the 'entities' node will
     not be included.
     * @param tweet_mode The tweet mode flag.
     * @return a default {@link retrofit2.Call} with defined request method and parameters
     */
    @GET("/1.1/users/lookup.json")
    Call<ResponseBody> lookup(
            @Query("screen_name") String screen_name,
            @Query("user_id") String user_id,
            @Query("include_entities") Boolean include_entities,
            @Query("tweet_mode") Boolean tweet_mode);
}
