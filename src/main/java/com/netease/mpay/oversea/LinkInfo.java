package com.netease.mpay.oversea;

public class LinkInfo implements Slot {
    public final String text;
    public final String url;

    public LinkInfo(String text, String url) {
        this.text = text;
        this.url = url;
    }
}
