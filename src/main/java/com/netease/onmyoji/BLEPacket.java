/*
 * Encodes and decodes single BLE writes. A command is two bytes; a data fragment has a six-byte
 * header of type, flags and big-endian id, followed by payload. decode reassembles multi-fragment
 * messages in one static map keyed by id. That map is shared by all callers and synchronized on,
 * so the fragments of one message must arrive in order from FIRST to LAST.
 */
package com.netease.onmyoji;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * One BLE write/read. Command: [1, command]. Data fragment: [0, flags, id(4 bytes), payload...];
 * a message longer than the MTU goes as several fragments of one id, the receiver joins them.
 */
class BLEPacket {
    static final int DATA = 0;
    static final int COMMAND = 1;
    static final int PARTIAL = 2;       // a fragment kept for later: no message yet
    static final int FIRST = 1;
    static final int LAST = 2;
    static final int HEADER = 6;

    int datatype;
    byte command;
    byte[] data;
    int flags;
    int id;

    private static final Map<Integer, ByteArrayOutputStream> s_pending = new HashMap<>();

    static byte[] encodeSendBuffData(BLEPacket packet) {
        if (packet == null) {
            return new byte[0];
        }
        if (packet.datatype == COMMAND) {
            return new byte[]{COMMAND, packet.command};
        }
        byte[] out = new byte[HEADER + packet.data.length];
        out[0] = DATA;
        out[1] = (byte) packet.flags;
        for (int i = 0; i < 4; i++) {
            // The id is written big-endian: 0x01020304 becomes bytes 01 02 03 04 at positions
            // 2..5.
            out[2 + i] = (byte) (packet.id >>> (24 - 8 * i));
        }
        System.arraycopy(packet.data, 0, out, HEADER, packet.data.length);
        return out;
    }

    static BLEPacket decode(byte[] bytes) {
        if (bytes == null || bytes.length < 2) {
            return null;
        }
        BLEPacket packet = new BLEPacket();
        if (bytes[0] == COMMAND) {
            packet.datatype = COMMAND;
            packet.command = bytes[1];
            return packet;
        }
        // Anything that is neither a command nor a data fragment with a full header is rejected. A
        // fragment of exactly six bytes carries an empty payload.
        if (bytes[0] != DATA || bytes.length < HEADER) {
            return null;
        }
        int flags = bytes[1];
        int id = 0;
        for (int i = 0; i < 4; i++) {
            id = (id << 8) | (bytes[2 + i] & 0xff);
        }
        synchronized (s_pending) {
            // A FIRST fragment starts a new buffer, and unless it is also LAST it replaces any
            // buffer pending under that id. Later fragments take their buffer out and put it back
            // only while more are expected. For id 7, flags 1, 0 and 2 give PARTIAL, PARTIAL and
            // then DATA with the three payloads joined. Flags 3 is a whole message in one
            // fragment.
            ByteArrayOutputStream buf = (flags & FIRST) != 0 ? new ByteArrayOutputStream() : s_pending.remove(id);
            if (buf == null) {
                return null;        // a fragment whose start never came
            }
            buf.write(bytes, HEADER, bytes.length - HEADER);
            if ((flags & LAST) == 0) {
                s_pending.put(id, buf);
                packet.datatype = PARTIAL;
                return packet;
            }
            packet.datatype = DATA;
            packet.data = buf.toByteArray();
            return packet;
        }
    }
}
