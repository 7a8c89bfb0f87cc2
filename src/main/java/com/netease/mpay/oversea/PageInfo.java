package com.netease.mpay.oversea;

/** Where a page sits in its flow: its name and the page it returns to. */
public class PageInfo {
    public final String name;
    public final String previousPage;

    public PageInfo(String name, String previousPage) {
        this.name = name;
        this.previousPage = previousPage;
    }
}
