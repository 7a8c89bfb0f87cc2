/*
 * Listener for server packets that also handles ApiResult actions, or tries to and reports whether
 * it did.
 */
package com.netease.mpay.oversea;

public interface PageActionHandler extends MessageListener<ServerPacket> {
    void handleAction(ApiResult action);

    boolean tryHandle(ApiResult action);
}
