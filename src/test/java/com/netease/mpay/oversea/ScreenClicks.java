package com.netease.mpay.oversea;

import com.netease.ntunisdk.core.others.OnUnShiveringClickListener;

import java.lang.reflect.Field;

/** The screens drop a click within 500 ms of the last one; the last one of an earlier test (its own clock) is forgotten. */
final class ScreenClicks {
    static void forgetLastClick() throws Exception {
        Field last = OnUnShiveringClickListener.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }
}
