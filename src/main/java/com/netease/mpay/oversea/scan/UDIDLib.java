package com.netease.mpay.oversea.scan;

import android.content.Context;

// one copy of the logic: com.netease.ntunisdk.core.security.UDIDLib, with this copy's "OVERSEA_SCANNER" tag
public class UDIDLib {
    static final String getUDID(Context cox) {
        return com.netease.ntunisdk.core.security.UDIDLib.getUDID(cox, "OVERSEA" + "_SCANNER");
    }
}
