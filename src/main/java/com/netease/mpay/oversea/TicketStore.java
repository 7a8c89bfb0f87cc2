/*
 * Holds per-session login fields; only the bind ticket is written under the object's lock.
 */
package com.netease.mpay.oversea;

/**
 * 本次会话的绑定票据和刚注册的账号 (LoginFlowUi)
 */
public class TicketStore {
    public String token;
    public String userId;
    private String bindTicket;

    public synchronized void setBindTicket(String ticket) {
        bindTicket = ticket;
    }
}
