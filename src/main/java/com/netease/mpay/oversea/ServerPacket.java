package com.netease.mpay.oversea;

/** A page's link to its screen's {@link MessageHub}: what the page sends reaches the login UIs. */
public class ServerPacket {
    private final MessageHub hub;
    private final BaseAccountFragment page;

    ServerPacket(MessageHub hub, BaseAccountFragment page) {
        this.hub = hub;
        this.page = page;
    }

    /** Sends an action to the login UIs; true when one handled it. */
    public boolean dispatch(ApiResult action) {
        for (MessageListener<ServerPacket> ui : hub.uis()) {
            if (ui.onAction(this, action)) {
                return true;
            }
        }
        return false;
    }

    public void release() {
        hub.remove(page);
    }
}
