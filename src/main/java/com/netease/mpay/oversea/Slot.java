package com.netease.mpay.oversea;

/**
 * SlotPair 中的一项 (如条款、隐私链接)
 */
public interface Slot {
}
