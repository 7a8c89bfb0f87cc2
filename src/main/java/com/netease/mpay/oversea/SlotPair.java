/*
 * Holds two Slot values as public, mutable fields.
 */
package com.netease.mpay.oversea;

public class SlotPair {

    public Slot first;
    public Slot second;
}
