/*
 * Shared network settings; the two timeouts are mutable statics that ServerApi reads on each
 * fetch.
 */
package com.netease.mpay.oversea.scan.server.net;

public class NetConsts {
  public static final String NTP_SERVER = "time.google.com";
   
    /**
     * 建立连接的超时时间(ms)
     */
    public static int NETWORK_CONNECTION_TIMEOUT = 15000;

    /**
     * 数据包传输的超时时间(ms)
     */
    public static int NETWORK_SOCKET_TIMEOUT = 15000;
}
