/*
 * Links each activity's login UIs with its account pages through one hub per activity. The hubs
 * sit in a weak map, so a hub goes away with its activity or on unregister. A UI that registers
 * gets a PageActionHandler that offers its actions to the pages; a page that joins gets a
 * ServerPacket tied to this hub. Both lists are guarded by the hub's lock and handed out as
 * copies.
 */
package com.netease.mpay.oversea;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The messages of one screen (activity) between its login UIs ({@link com.netease.mpay.oversea.ui.BaseActivityUi})
 * and its pages ({@link BaseAccountFragment}).
 */
public class MessageHub {
    /**
     * Weak keys let a destroyed activity and its hub be collected even if unregister is never
     * called.
     */
    private static final Map<Activity, MessageHub> HUBS = new WeakHashMap<Activity, MessageHub>();

    private final List<MessageListener<ServerPacket>> uis = new ArrayList<MessageListener<ServerPacket>>();
    private final List<BaseAccountFragment> pages = new ArrayList<BaseAccountFragment>();

    public static synchronized MessageHub get(Activity activity) {
        MessageHub hub = HUBS.get(activity);
        if (hub == null) {
            hub = new MessageHub();
            HUBS.put(activity, hub);
        }
        return hub;
    }

    public static MessageHub getInstance(Activity activity) {
        return get(activity);
    }

    public static void register(Activity activity) {
        get(activity);
    }

    public static synchronized void unregister(Activity activity) {
        HUBS.remove(activity);
    }

    /** A login UI joins; the handler it gets sends its actions to the pages. */
    public synchronized PageActionHandler register(MessageListener<ServerPacket> ui) {
        // Registering the same UI twice keeps one entry but still returns a new handler.
        if (!uis.contains(ui)) {
            uis.add(ui);
        }
        return createHandler(ui);
    }

    public synchronized void unregister(MessageListener<ServerPacket> ui) {
        uis.remove(ui);
    }

    /** A page joins; the packet it gets sends its actions to the login UIs. */
    public synchronized ServerPacket addListener(BaseAccountFragment page) {
        // Pages are not deduplicated: a page added twice is offered an action twice unless it
        // handles the action the first time.
        pages.add(page);
        return new ServerPacket(this, page);
    }

    public PageActionHandler createHandler(MessageListener<ServerPacket> ui) {
        return new PageActionHandler() {
            @Override
            public void handleAction(ApiResult action) {
                tryHandle(action);
            }

            @Override
            public boolean tryHandle(ApiResult action) {
                // Iterates a copy taken under the lock, so pages may join or leave while an action
                // is handled. The first page that returns true ends the search, and handleAction
                // discards that result.
                for (BaseAccountFragment page : pages()) {
                    if (page.handleAction(this, action)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    synchronized List<MessageListener<ServerPacket>> uis() {
        return new ArrayList<MessageListener<ServerPacket>>(uis);
    }

    synchronized List<BaseAccountFragment> pages() {
        return new ArrayList<BaseAccountFragment>(pages);
    }

    synchronized void remove(BaseAccountFragment page) {
        pages.remove(page);
    }
}
