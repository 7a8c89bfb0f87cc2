package com.netease.mpay.oversea;

import com.netease.mpay.oversea.ui.FlowCallback;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Moves between the pages of a screen ({@link SdkConfig}); the screen's handler says what picking a channel,
 * showing the channel home or restoring an account does.
 */
public abstract class PageNavigator {
    private static PageNavigator current;

    protected final SdkConfig config;
    private final Set<String> pendingTags = new HashSet<String>();

    protected PageNavigator(SdkConfig config) {
        this.config = config;
        current = this;
    }

    public abstract void selectLoginType(LoginType type);

    public abstract void showPage(FlowCallback.ActivityResultEvent event);

    public abstract void showRestoreAccount();

    /** Opens a page on top of the current one. */
    public void open(PageItem page) {
        PageItem shown = config.getCurrent();
        if (shown != null) {
            PageStack.push(shown.id);
        }
        config.navigateTo(page);
    }

    public void navigateTo(PageItem page) {
        open(page);
    }

    /** The entries of the user centre: the screen's pages by name. */
    public Map<String, PageItem> getEntries() {
        return config.getPages();
    }

    /** Opens the page of a user centre's entry; true once it shows. */
    public boolean handleEntry(PageItem entry) {
        open(entry);
        return config.getCurrent() == entry;
    }

    /** A page waits for the result of another screen (QrLoginPage) under its tag. */
    public void addPendingTag(String tag) {
        pendingTags.add(tag);
    }

    public void removePendingTag(String tag) {
        pendingTags.remove(tag);
    }

    /** Goes to a page by name (back to it, if it was shown before). */
    public void navigate(String name) {
        PageItem page = config.getPages().get(name);
        if (page == null) {
            page = new PageItem(name, null);
        }
        config.navigateTo(page);
    }

    /** Back to the previous page with the account filled in. */
    public void restore(String account) {
        String name = PageStack.pop();
        if (name != null) {
            PageItem page = config.getPages().get(name);
            if (page != null && page.getLoginData() != null) {
                page.getLoginData().accountId = account;
            }
            navigate(name);
        }
    }

    public static void navigateTo(String name) {
        if (current != null) {
            current.navigate(name);
        }
    }
}
