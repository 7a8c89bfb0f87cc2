/*
 * Queues outgoing data and command packets for one BLE link and hands them out one at a time,
 * splitting data packets into fragments that fit the MTU. Every method is synchronized, so appends
 * and fetches may come from different threads. All fragments of one data packet share its random
 * id; the first carries FIRST and the final one LAST, while commands go out whole.
 */
package com.netease.onmyoji;

import java.util.LinkedList;
import java.util.Random;

/** What waits to go out over one BLE link, handed out one MTU-sized BLEPacket at a time. */
class SendBuff {
    private static final int ATT_HEADER = 3;
    private static final Random s_ids = new Random();

    private static class Entry {
        BLEPacket packet;
        /**
         * Number of bytes of this packet's data already handed out in earlier fragments.
         */
        int offset;
    }

    private final LinkedList<Entry> m_queue = new LinkedList<>();

    synchronized void appendDataPacket(byte[] data) {
        Entry e = new Entry();
        e.packet = new BLEPacket();
        e.packet.datatype = BLEPacket.DATA;
        e.packet.data = data;
        e.packet.id = s_ids.nextInt();
        m_queue.add(e);
    }

    synchronized void appendCmdPacket(byte command) {
        Entry e = new Entry();
        e.packet = new BLEPacket();
        e.packet.datatype = BLEPacket.COMMAND;
        e.packet.command = command;
        m_queue.add(e);
    }

    synchronized int packetCount() {
        return m_queue.size();
    }

    /** The next packet that fits in mtu bytes, or null when nothing waits. */
    synchronized BLEPacket fetchPacket(int mtu) {
        Entry e = m_queue.peek();
        if (e == null) {
            return null;
        }
        // Commands are never split: one fetch sends and dequeues them.
        if (e.packet.datatype == BLEPacket.COMMAND) {
            m_queue.poll();
            return e.packet;
        }
        // Room is the MTU minus the 3-byte ATT header and BLEPacket.HEADER, at least 1 so each
        // fetch still makes progress on a tiny MTU; e.g. an MTU of 23 leaves 20 minus
        // BLEPacket.HEADER bytes.
        int room = Math.max(mtu - ATT_HEADER - BLEPacket.HEADER, 1);
        int len = Math.min(room, e.packet.data.length - e.offset);
        BLEPacket fragment = new BLEPacket();
        fragment.datatype = BLEPacket.DATA;
        fragment.id = e.packet.id;
        fragment.data = new byte[len];
        System.arraycopy(e.packet.data, e.offset, fragment.data, 0, len);
        // A 50-byte packet with 16 bytes of room goes out as 16, 16, 16 and 2 bytes; a packet that
        // fits in one fragment gets both FIRST and LAST, and empty data gives one empty fragment
        // with both flags.
        fragment.flags = (e.offset == 0 ? BLEPacket.FIRST : 0);
        e.offset += len;
        // The entry leaves the queue only after its last fragment, so packets appended meanwhile
        // wait behind it.
        if (e.offset >= e.packet.data.length) {
            fragment.flags |= BLEPacket.LAST;
            m_queue.poll();
        }
        return fragment;
    }
}
