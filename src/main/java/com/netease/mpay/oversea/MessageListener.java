package com.netease.mpay.oversea;

/**
 * One side of a screen's {@link MessageHub}: the login UIs hear the pages through a {@link ServerPacket},
 * the pages hear the login UIs through a {@link PageActionHandler}.
 */
public interface MessageListener<T> {

    default boolean onMessage(T from, BasePage page) {
        return onServerMessage(from, page);
    }

    default boolean onServerMessage(T from, BasePage page) {
        return false;
    }

    /** An action sent from the other side; true when handled. */
    default boolean onAction(T from, ApiResult action) {
        return false;
    }
}
