/*
 * Gson model of a user profile. toJson copies each field into an org.json object under its JSON
 * key, so the profile can be passed on as text through toString.
 */
package com.netease.ntunisdk.services;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UserObject {
    @SerializedName("id")
    public long id;

    @SerializedName("id_str")
    public String idStr;

    @SerializedName("name")
    public String name;

    @SerializedName("screen_name")
    public String screenName;

    @SerializedName("location")
    public String location;

    @SerializedName("profile_location")
    public String profileLocation;

    @SerializedName("description")
    public String description;

    @SerializedName("url")
    public String url;

    @SerializedName("followers_count")
    public int followersCount;

    @SerializedName("friends_count")
    public int friendsCount;

    @SerializedName("listed_count")
    public int listedCount;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("favourites_count")
    public int favouritesCount;

    /**
     * Boxed so that an absent value stays null and toJson leaves the key out, while absent counts
     * stay 0.
     */
    @SerializedName("verified")
    public Boolean verified;

    @SerializedName("statuses_count")
    public int statusesCount;

    @SerializedName("profile_image_url")
    public String profileImageUrl;

    @SerializedName("profile_image_url_https")
    public String profileImageUrlHttps;

    @SerializedName("default_profile")
    public Boolean defaultProfile;

    @SerializedName("default_profile_image")
    public Boolean defaultProfileImage;

    /**
     * The key names match the SerializedName values, so the output uses the same field names as
     * the parsed input.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so null strings and Booleans add no key, while the id and
            // the primitive counts are always written, boxed.
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("id_str", idStr);
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("screen_name", screenName);
            jsonObject.putOpt("location", location);
            jsonObject.putOpt("profile_location", profileLocation);
            jsonObject.putOpt("description", description);
            jsonObject.putOpt("url", url);
            jsonObject.putOpt("followers_count", followersCount);
            jsonObject.putOpt("friends_count", friendsCount);
            jsonObject.putOpt("listed_count", listedCount);
            jsonObject.putOpt("created_at", createdAt);
            jsonObject.putOpt("favourites_count", favouritesCount);
            jsonObject.putOpt("verified", verified);
            jsonObject.putOpt("statuses_count", statusesCount);
            jsonObject.putOpt("profile_image_url", profileImageUrl);
            jsonObject.putOpt("profile_image_url_https", profileImageUrlHttps);
            jsonObject.putOpt("default_profile", defaultProfile);
            jsonObject.putOpt("default_profile_image", defaultProfileImage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Builds a fresh JSON object on every call.
        return toJson().toString();
    }
}
