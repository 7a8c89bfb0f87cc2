/*
 * Asks an NTP server over UDP for the time and returns the corrected current time in Unix
 * milliseconds. requestNtpTime builds a 48-byte client packet stamped with the local transmit time
 * and sends it to port 123. It decodes the reply with readTimestamp and readUnsignedInt. The reply
 * is rejected with IOException when root delay, dispersion, mode, stratum, leap indicator,
 * round-trip delay or the echoed time fall outside fixed limits. Calls on one instance are
 * serialized, and the socket is closed in finally whenever it was opened.
 */
package com.netease.ntunisdk.core.network;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {

    /**
     * Slots of the local response array, which is RESPONSE_INDEX_SIZE (8) entries long.
     */
    public static final int RESPONSE_INDEX_ORIGINATE_TIME = 0;
    public static final int RESPONSE_INDEX_RECEIVE_TIME = 1;
    public static final int RESPONSE_INDEX_TRANSMIT_TIME = 2;
    public static final int RESPONSE_INDEX_RESPONSE_TIME = 3;
    public static final int RESPONSE_INDEX_ROOT_DELAY = 4;
    public static final int RESPONSE_INDEX_DISPERSION = 5;
    public static final int RESPONSE_INDEX_STRATUM = 6;
    public static final int RESPONSE_INDEX_RESPONSE_TICKS = 7;
    public static final int RESPONSE_INDEX_SIZE = RESPONSE_INDEX_RESPONSE_TICKS + 1;

    public static final String NTP_SERVER = "time.google.com";

    /**
     * Converts a 64-bit NTP timestamp (seconds since 1900 plus a 32-bit fraction) into Unix
     * milliseconds. 2208988800 is the number of seconds from 1900 to 1970, and the fraction is
     * scaled by 1000/2^32, so a fraction of 0x80000000 adds 500 ms.
     */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUnsignedInt(buffer, offset);
        long fraction = readUnsignedInt(buffer, offset + 4);
        long startOfEposTime = 2208988800L;
        return ((seconds - startOfEposTime) * 1000) + ((fraction * 1000) / 0x100000000L);
    }

    /**
     * Reads four bytes big-endian as an unsigned value; masking with 0xff stops negative Java
     * bytes from sign-extending, so bytes FF 00 00 01 give 4278190081.
     */
    private static long readUnsignedInt(byte[] buffer, int offset) {
        return ((long)(buffer[offset] & 0xff) << 24)
                + ((long)(buffer[offset + 1] & 0xff) << 16)
                + ((long)(buffer[offset + 2] & 0xff) << 8)
                + (long)(buffer[offset + 3] & 0xff);
    }

    public long requestNtpTime() throws IOException {
        // Concurrent calls on the same instance run one at a time.
        synchronized (this) {
            DatagramSocket socket = null;

            try {
                byte[] buffer = new byte[48];
                InetAddress address = InetAddress.getByName(NTP_SERVER);
                DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

                // 0x1B is binary 00 011 011: leap indicator 0, version 3, mode 3 (client).
                buffer[0] = 0x1B;
                long requestTime = System.currentTimeMillis();
                long requestTicks = SystemClock.elapsedRealtime();

                // ms holds whole Unix seconds here; adding 2208988800 moves them to the NTP epoch
                // for the transmit timestamp in bytes 40-43, which the server echoes back as the
                // originate time.
                long ms = requestTime / 1000;
                long referenceTimeSec = 2208988800L;
                long secs = ms + referenceTimeSec;
                buffer[40] = (byte)(secs >> 24);
                buffer[41] = (byte)(secs >> 16);
                buffer[42] = (byte)(secs >> 8);
                buffer[43] = (byte)(secs);

                // The sub-second remainder becomes a 32-bit fraction: 250 ms gives 0.25 * 2^32 =
                // 0x40000000, whose top three bytes fill bytes 44-46.
                long fraction = ((requestTime - ms * 1000) * 0x100000000L) / 1000;
                buffer[44] = (byte)(fraction >> 24);
                buffer[45] = (byte)(fraction >> 16);
                buffer[46] = (byte)(fraction >> 8);
                buffer[47] = (byte)(Math.random() * 255.0);

                socket = new DatagramSocket();
                // Waits at most 30 seconds for the reply; a timeout surfaces as an IOException.
                socket.setSoTimeout(30000);
                socket.send(request);
                long[] response = new long[RESPONSE_INDEX_SIZE];
                // The reply is read into the same buffer and overwrites the request bytes.
                DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                socket.receive(responsePacket);
                long responseTicks = SystemClock.elapsedRealtime();
                // The response time is taken from the monotonic elapsed-realtime clock, not from a
                // second wall-clock read, so a wall-clock change during the exchange does not skew
                // it.
                long responseTime = requestTime + (responseTicks - requestTicks);

                // Originate is the server's echo of the request's transmit time, receive is when
                // the server got the request, and transmit is when it replied.
                long originateTime = readTimestamp(buffer, 24);
                long receiveTime = readTimestamp(buffer, 32);
                long transmitTime = readTimestamp(buffer, 40);
                long rootDelay = readUnsignedInt(buffer, 4);
                long rootDelayMax = 100;
                // Root delay is 16.16 fixed-point seconds, and dividing by 65.536 gives
                // milliseconds: 0x00010000 (1 s) gives 1000 ms, which is over the 100 ms limit.
                double rootDelay1 = rootDelay / 65.536;
                if (rootDelay1 > rootDelayMax) {
                    throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
                }

                long rootDispersion = readUnsignedInt(buffer, 8);
                long rootDispersionMax = 100;
                double rootDispersion1 = rootDispersion / 65.536;
                if (rootDispersion1 > rootDispersionMax) {
                    throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
                }

                // The low three bits are the mode; only 4 (server) or 5 (broadcast) are accepted.
                long mode = buffer[0] & 0x7;
                if (mode != 4 && mode != 5) {
                    throw new IOException("Invalid NTP response: mode invalid");
                }

                long stratum = buffer[1] & 0xff;
                // Stratum 0 (unspecified) and values above 15 are rejected.
                if (stratum <= 0 || stratum > 15) {
                    throw new IOException("Invalid response from NTP server: mode stratum");
                }

                // Leap indicator 3 marks a server clock that is not synchronized.
                long leap = (buffer[0] >> 6) & 0x3;
                if (leap == 3) {
                    throw new IOException("Invalid response from NTP server: unsynchronized");
                }

                // The round trip excludes server processing: 400 ms in total minus 10 ms between
                // receive and transmit gives 390 ms, which is under the 750 ms limit.
                long delayTime = (responseTime - originateTime) - (transmitTime - receiveTime);
                long serverResponseDelayMax = 750;
                if (Math.abs(delayTime) >= serverResponseDelayMax) {
                    throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
                }

                // The echoed originate time must lie within 10 seconds of the local clock, or the
                // reply is rejected.
                long timeElapsed = Math.abs(originateTime - System.currentTimeMillis());
                long clockOffsetThreshold = 10000;
                if (timeElapsed >= clockOffsetThreshold) {
                    throw new IOException("Invalid NTP response: time elapsed");
                }

                response[RESPONSE_INDEX_ORIGINATE_TIME] = originateTime;
                response[RESPONSE_INDEX_RECEIVE_TIME] = receiveTime;
                response[RESPONSE_INDEX_TRANSMIT_TIME] = transmitTime;
                response[RESPONSE_INDEX_RESPONSE_TIME] = responseTime;
                response[RESPONSE_INDEX_ROOT_DELAY] = rootDelay;
                response[RESPONSE_INDEX_DISPERSION] = rootDispersion;
                response[RESPONSE_INDEX_STRATUM] = stratum;
                response[RESPONSE_INDEX_RESPONSE_TICKS] = responseTicks;

                // Clock offset is ((T2-T1)+(T3-T4))/2: with T1=1000, T2=1600, T3=1610 and T4=1210
                // it is (600+400)/2 = 500, so the method returns 1210+500 = 1710.
                long offset = ((response[RESPONSE_INDEX_RECEIVE_TIME] - response[RESPONSE_INDEX_ORIGINATE_TIME])
                        + (response[RESPONSE_INDEX_TRANSMIT_TIME] - response[RESPONSE_INDEX_RESPONSE_TIME]))/2;
                long sntpTime = response[RESPONSE_INDEX_RESPONSE_TIME] + offset;
                return sntpTime;
            } catch (Exception e) {
                throw e;
            } finally {
                // Closing in finally releases the socket after success and after every rejection.
                if(socket != null){
                    socket.close();
                }
            }
        }
    }
}
