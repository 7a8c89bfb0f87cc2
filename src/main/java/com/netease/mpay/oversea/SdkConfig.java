package com.netease.mpay.oversea;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The pages of one SDK screen: the pages by name, the page shown, and the showing of another
 * (PageClassResolver names its class; BaseAccountFragment.create builds it into the screen's container).
 */
public class SdkConfig {
    private final FragmentActivity activity;
    private final ViewGroup container;
    private final HashMap<String, PageItem> pages = new HashMap<String, PageItem>();
    private final DataHolder<HashMap<String, Object>> dataStore;
    private PageItem current;
    private BaseAccountFragment fragment;
    private User user;
    private Object loginExtra;
    public PageNavigator navigator;

    public SdkConfig(FragmentActivity activity, ViewGroup container, DataHolder<HashMap<String, Object>> dataStore) {
        this.activity = activity;
        this.container = container;
        this.dataStore = dataStore;
    }

    public Map<String, PageItem> getPages() {
        return pages;
    }

    public PageItem getCurrent() {
        return current;
    }

    public BaseAccountFragment getFragment() {
        return fragment;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Object getLoginExtra() {
        return loginExtra;
    }

    /** A login page hands what it offers besides the login (e.g. QR code support) to the pages. */
    public void attach(Object loginExtra) {
        this.loginExtra = loginExtra;
    }

    public void addPage(PageItem page) {
        pages.put(page.id, page);
    }

    public void navigateTo(PageItem page) {
        if (page != null) {
            show(PageClassResolver.getPageClassName(page.id), page);
        }
    }

    /** Shows a page of the given class. */
    public void show(String className, PageItem page) {
        BaseAccountFragment next = BaseAccountFragment.create(activity, this, className, dataStore);
        if (next == null) {
            return;
        }
        if (page.previousPage == null && current != null && current != page) {
            page.previousPage = current.id;
        }
        next.setPageItem(page);
        View view = next.createView(LayoutInflater.from(activity), container, (Bundle) null);
        if (fragment != null) {
            fragment.onVisible(false);
            fragment.onDestroy();
        }
        pages.put(page.id, page);
        current = page;
        fragment = next;
        container.removeAllViews();
        if (view != null) {
            container.addView(view);
        }
        next.onVisible(true);
    }
}
