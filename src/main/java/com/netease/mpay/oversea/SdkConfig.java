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

    public Object getLoginExtra() {
        return loginExtra;
    }

    /** A login page hands what it offers besides the login (e.g. QR code support) to the pages. */
    public void attach(Object loginExtra) {
        this.loginExtra = loginExtra;
    }

    public void navigateTo(PageItem page) {
        if (page != null) {
            show(PageClassResolver.getPageClassName(page.id), page);
        }
    }

    /** Keeps a page to come back to (goBack) while another flow or screen runs. */
    public void push(PageItem page) {
        if (page != null) {
            pages.put(page.id, page);
            PageStack.push(page.id);
        }
    }

    /** Drops a page kept by push once its flow ended without leaving it. */
    public void remove(PageItem page) {
        if (page != null && page.id != null && page.id.equals(PageStack.top())) {
            PageStack.pop();
        }
    }

    /** Back to the page kept last, else to the current page's back target; with none the screen closes. */
    public void goBack() {
        String name = PageStack.pop();
        if (name == null && current != null) {
            name = current.backTarget != null ? current.backTarget : current.previousPage;
        }
        PageItem page = name == null ? null : pages.get(name);
        if (page != null) {
            navigateTo(page);
        } else {
            activity.finish();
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
        // the page is the current one while it builds its view (it reads its back target from there)
        pages.put(page.id, page);
        current = page;
        View view = next.createView(LayoutInflater.from(activity), container, (Bundle) null);
        if (fragment != null) {
            fragment.onDestroy();
        }
        fragment = next;
        container.removeAllViews();
        if (view != null) {
            container.addView(view);
        }
        next.onVisible(true);
    }
}
