/*
 * Reads the remote IP of the connection a call is using, through reflection on the call's private
 * "transmitter" and "connection" fields. Any missing field, null step or other error yields "", so
 * callers get an empty string instead of an exception.
 */
package com.dev.downloader.utils;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Route;

import java.lang.reflect.Field;

/**
 * the ip a call is connected to, for the reports
 */
public class RealConIpUtil {
    public static String get(Call call) {
        try {
            Object transmitter = field(call, "transmitter");
            Object connection = field(transmitter, "connection");
            // "" when the call holds no connection.
            if (null == connection) {
                return "";
            }
            Route route = (Route) connection.getClass().getMethod("route").invoke(connection);
            return route.socketAddress().getAddress().getHostAddress();
        } catch (Throwable e) {
            return "";
        }
    }

    private static Object field(Object obj, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field f = obj.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }
}
