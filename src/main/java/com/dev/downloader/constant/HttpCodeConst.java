/*
 * Holds HTTP status codes sorted into a white set and a deprecated black set. It also defines
 * Extras: extra codes with descriptions for failures that carry no HTTP status, such as SSL, DNS,
 * connect and socket timeout errors.
 */
package com.dev.downloader.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class HttpCodeConst {
    /**
     * 到达我们设置的错误时不过多处理
     */
    public static HashSet<Integer> white = new HashSet<>(Arrays.asList(416, 304));

    /**
     * 到达此处的都算意外错误
     */
    @Deprecated
    public static HashSet<Integer> black = new HashSet<>(Collections.singletonList(401));

    /**
     * UnknownHost and DnsTimeout both use code 120, and None uses -1 with an empty description.
     */
    public enum Extras {
        None(-1, ""),
        Unknown(999, "unknown"),
        SslError(111, "ssl error"),
        SslErrorWhenDiffTime(112, "ssl error and local time different"),
        UnknownHost(120, "unknown host"),
        DnsTimeout(120, "dns timeout"),
        ConnectFail(121, "connect fail"),
        SocketTimeout(130, "socket timeout"),
        ;

        public short code;
        public String desc;

        Extras(int code, String desc) {
            this.code = (short) code;
            this.desc = desc;
        }

    }
}
