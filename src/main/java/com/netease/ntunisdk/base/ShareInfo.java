/*
 * Holds the content of one share: type, title, text, description and link strings, an image
 * string, a video URL, an optional Bitmap and an int share channel. Image and videoUrl can be set
 * here; the rest are read through getters.
 */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

/**
 * 分享信息
 */
public class ShareInfo {
    private String type;
    private String image;
    private String videoUrl;
    private String title;
    private String text;
    private String desc;
    private String link;
    private Bitmap shareBitmap;
    /**
     * Stays 0 until assigned.
     */
    private int shareChannel;

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public int getShareChannel() {
        return shareChannel;
    }
}
