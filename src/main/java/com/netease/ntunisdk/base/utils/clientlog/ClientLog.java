/*
 * Keeps one shared transaction id that is replaced on each start call.
 */
package com.netease.ntunisdk.base.utils.clientlog;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Locale;
import java.util.Random;

/**
 * clientlog 事务号
 */
public class ClientLog {
    private static final ClientLog inst = new ClientLog();

    private String uniTransactionId;

    public static ClientLog getInst() {
        return inst;
    }

    // <udid>_<毫秒>_<9位随机数>
    public void startUniTransaction(Context ctx) {
        // Unlike UniSdkUtils.getTransid, each call makes a new id of the same shape;
        // getUniTransactionId returns null before the first call.
        uniTransactionId = String.format(Locale.US, "%s_%d_%09d", UniSdkUtils.getDeviceUDID(ctx),
                System.currentTimeMillis(), new Random().nextInt(1000000000));
    }

    public String getUniTransactionId() {
        return uniTransactionId;
    }
}
