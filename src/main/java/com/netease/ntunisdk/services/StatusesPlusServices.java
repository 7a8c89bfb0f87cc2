package com.netease.ntunisdk.services;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The fixed query string in the path goes with every update, and the form fields go in the body.
 * Null fields are omitted. longX maps to "long" because long is a Java keyword. MediaShareUtil
 * passes mediaIdString as media_ids.
 */
public interface StatusesPlusServices {
    /**
     * Posts a status update (Tweet).
     *
     * @param status The Tweet text.
     * @param in_reply_to_status_id The ID of the Tweet being replied to.
     * @param possibly_sensitive Whether the content may be sensitive.
     * @param lat The latitude of the location this Tweet refers to.
     * @param longX The longitude of the location this Tweet refers to.
     * @param place_id A place in the world.
     * @param display_coordinates Whether or not to put a pin on the
     exact coordinates a Tweet has been sent from.
     * @param trim_user Whether the returned user object only contains the user ID.
     * @param media_ids A list of media ids to associate with the Tweet.
     * @return a default {@link retrofit2.Call} with defined request method and parameters
     */
    @POST("/1.1/statuses/update.json?tweet_mode=extended&include_cards=true&cards_platform=TwitterKit-13")
    @FormUrlEncoded
    Call<ResponseBody> update(
            @Field("status") String status,
            @Field("in_reply_to_status_id") Long in_reply_to_status_id,
            @Field("possibly_sensitive") Boolean possibly_sensitive,
            @Field("lat") Double lat,
            @Field("long") Double longX,
            @Field("place_id") String place_id,
            @Field("display_coordinates") Boolean display_coordinates,
            @Field("trim_user") Boolean trim_user,
            @Field("media_ids") String media_ids);
}
