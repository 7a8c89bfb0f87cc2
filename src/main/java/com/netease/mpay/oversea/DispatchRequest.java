package com.netease.mpay.oversea;

/**
 * A page asks the login UIs of its screen to run an entry (ServerPacket.dispatch): the entry's id and its bind info.
 */
public class DispatchRequest extends ApiResult<BindInfo> {
    public final String id;

    public DispatchRequest(String id, BindInfo bindInfo) {
        super(bindInfo);
        this.id = id;
    }
}
