package com.netease.mpay.oversea;

import java.util.ArrayDeque;

/** The names of the pages shown before the current one, latest first. */
public class PageStack {
    private static final ArrayDeque<String> pages = new ArrayDeque<String>();

    public static synchronized void push(String page) {
        if (page != null) {
            pages.push(page);
        }
    }

    public static synchronized String pop() {
        return pages.poll();
    }

    public static synchronized String top() {
        return pages.peek();
    }

    public static synchronized void clear() {
        pages.clear();
    }
}
