/*
 * Treats any nonzero int, negatives included, as on; only 0 is off.
 */
package com.netease.mpay.oversea;

public class SwitchUtils {
    public static boolean isOn(int value) {
        return value != 0;
    }
}
