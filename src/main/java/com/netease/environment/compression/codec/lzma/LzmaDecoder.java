/*
 * Decompresses LZMA data into an OutputStream through a circular window that also serves as the
 * dictionary for back-references. setProperties must run first, because it decodes lc/lp/pb, sizes
 * the literal tables and the window, and builds the length trees. decode then resets every
 * probability model and reads symbols from the RangeDecoder: a literal, a new match with a coded
 * distance, or a repeat of one of the last four distances. It writes bytes through putByte and
 * copyBlock, which flush the window each time it fills and once more at the end.
 */
package com.netease.environment.compression.codec.lzma;

import com.netease.environment.lzma.rangecoder.BitTreeDecoder;
import com.netease.environment.lzma.rangecoder.RangeDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// LZMA ("lzma alone") decoder built on the range coder of environment.lzma.rangecoder
public class LzmaDecoder {
    private static final int NUM_STATES = 12;
    private static final int POS_STATES_BITS_MAX = 4;
    private static final int NUM_LEN_TO_POS_STATES = 4;
    private static final int START_POS_MODEL_INDEX = 4;
    private static final int END_POS_MODEL_INDEX = 14;
    /**
     * 1 << 7 = 128 distances are fully modelled; for slots from 14 up, the middle bits are read
     * directly.
     */
    private static final int NUM_FULL_DISTANCES = 1 << (END_POS_MODEL_INDEX / 2);
    private static final int NUM_ALIGN_BITS = 4;
    private static final int MATCH_MIN_LEN = 2;

    /**
     * Decodes match length minus 2. Choice bit 0 selects a 3-bit low tree (0..7), choice bit 1 a
     * 3-bit mid tree (8..15), and otherwise an 8-bit high tree (16..271), so lengths span 2..273.
     */
    static class LenDecoder {
        short[] choice = new short[2];
        BitTreeDecoder[] lowCoder = new BitTreeDecoder[1 << POS_STATES_BITS_MAX];
        BitTreeDecoder[] midCoder = new BitTreeDecoder[1 << POS_STATES_BITS_MAX];
        BitTreeDecoder highCoder = new BitTreeDecoder(8);
        int numPosStates = 0;

        /**
         * Only grows: trees already built for a smaller pb are kept and reused.
         */
        void create(int numPosStates) {
            for (; this.numPosStates < numPosStates; this.numPosStates++) {
                lowCoder[this.numPosStates] = new BitTreeDecoder(3);
                midCoder[this.numPosStates] = new BitTreeDecoder(3);
            }
        }

        void reset() {
            RangeDecoder.initProbs(choice);
            for (int i = 0; i < numPosStates; i++) {
                lowCoder[i].reset();
                midCoder[i].reset();
            }
            highCoder.reset();
        }

        int decode(RangeDecoder rangeDecoder, int posState) {
            if (rangeDecoder.decodeBit(choice, 0) == 0) {
                return lowCoder[posState].decode(rangeDecoder);
            }
            if (rangeDecoder.decodeBit(choice, 1) == 0) {
                return 8 + midCoder[posState].decode(rangeDecoder);
            }
            return 16 + highCoder.decode(rangeDecoder);
        }
    }

    private final RangeDecoder rangeDecoder = new RangeDecoder();
    /**
     * isMatch and isRep0Long are indexed by state << 4 plus posState, giving one slot per state
     * and position state.
     */
    private final short[] isMatch = new short[NUM_STATES << POS_STATES_BITS_MAX];
    private final short[] isRep = new short[NUM_STATES];
    private final short[] isRepG0 = new short[NUM_STATES];
    private final short[] isRepG1 = new short[NUM_STATES];
    private final short[] isRepG2 = new short[NUM_STATES];
    private final short[] isRep0Long = new short[NUM_STATES << POS_STATES_BITS_MAX];
    private final BitTreeDecoder[] posSlotDecoder = new BitTreeDecoder[NUM_LEN_TO_POS_STATES];
    /**
     * 128 - 14 = 114 probabilities for the reverse-coded low bits of slots 4..13.
     */
    private final short[] posDecoders = new short[NUM_FULL_DISTANCES - END_POS_MODEL_INDEX];
    private final BitTreeDecoder posAlignDecoder = new BitTreeDecoder(NUM_ALIGN_BITS);
    private final LenDecoder lenDecoder = new LenDecoder();
    private final LenDecoder repLenDecoder = new LenDecoder();
    /**
     * One 0x300-entry table per literal context, with 1 << (lc + lp) contexts. Indexes below 0x100
     * serve plain literals, and 0x100..0x2FF serve the two halves used by matched literals.
     */
    private short[][] literalCoders;
    private int literalPosMask;
    private int literalPrevBits;
    private int posStateMask;
    private int dictionarySize;

    private byte[] window;
    private int windowPos;
    private int streamPos;
    private OutputStream outStream;

    public LzmaDecoder() {
        for (int i = 0; i < NUM_LEN_TO_POS_STATES; i++) {
            posSlotDecoder[i] = new BitTreeDecoder(6);
        }
    }

    // properties: lc/lp/pb byte, then the 4-byte little-endian dictionary size
    public void setProperties(byte[] properties) {
        // Example: property byte 0x5D (93) gives lc = 93 % 9 = 3, lp = 10 % 5 = 0 and pb = 93 / 45
        // = 2. Any byte of 225 or more yields pb 5, which is rejected.
        int val = properties[0] & 0xFF;
        int lc = val % 9;
        int lp = (val / 9) % 5;
        int pb = val / 45;
        if (pb > 4) {
            throw new IllegalArgumentException("bad lzma properties");
        }
        // Bytes 1..4 are assembled little-endian, so properties must hold at least 5 bytes or the
        // reads throw ArrayIndexOutOfBoundsException.
        int dict = 0;
        for (int i = 0; i < 4; i++) {
            dict |= (properties[1 + i] & 0xFF) << (i * 8);
        }
        literalPrevBits = lc;
        literalPosMask = (1 << lp) - 1;
        literalCoders = new short[1 << (lc + lp)][0x300];
        lenDecoder.create(1 << pb);
        repLenDecoder.create(1 << pb);
        posStateMask = (1 << pb) - 1;
        // A zero dictionary size is raised to 1, and the window is at least 4096 bytes even for
        // tiny dictionaries.
        dictionarySize = Math.max(dict, 1);
        window = new byte[Math.max(dictionarySize, 1 << 12)];
    }

    // size < 0: the stream ends with an end marker
    public void decode(InputStream inStream, OutputStream outStream, long size) throws IOException {
        // Every call starts from an empty window position and fresh probabilities, so successive
        // calls share no model state.
        this.outStream = outStream;
        windowPos = 0;
        streamPos = 0;
        rangeDecoder.setInputStream(inStream);
        for (short[] probs : new short[][]{isMatch, isRep, isRepG0, isRepG1, isRepG2, isRep0Long, posDecoders}) {
            RangeDecoder.initProbs(probs);
        }
        for (short[] probs : literalCoders) {
            RangeDecoder.initProbs(probs);
        }
        for (BitTreeDecoder decoder : posSlotDecoder) {
            decoder.reset();
        }
        lenDecoder.reset();
        repLenDecoder.reset();
        posAlignDecoder.reset();
        rangeDecoder.init();

        // A state below 7 means the last packet was a literal; 7 and above means a match or
        // repeat. rep0..rep3 hold the last four distances, each stored as distance minus one.
        int state = 0;
        int rep0 = 0, rep1 = 0, rep2 = 0, rep3 = 0;
        long pos = 0;
        byte prevByte = 0;
        // With a known size, decoding stops once pos reaches it; with a negative size, only the
        // end marker stops it.
        while (size < 0 || pos < size) {
            int posState = (int) pos & posStateMask;
            if (rangeDecoder.decodeBit(isMatch, (state << POS_STATES_BITS_MAX) + posState) == 0) {
                // The literal context is the low lp bits of the position shifted left by lc, plus
                // the top lc bits of the previous byte. With lc = 3, lp = 0 and prevByte 0xE1, the
                // index is 0xE1 >>> 5 = 7.
                short[] probs = literalCoders[(((int) pos & literalPosMask) << literalPrevBits) + ((prevByte & 0xFF) >>> (8 - literalPrevBits))];
                // After a match (state 7 or more), the literal is decoded against the byte at
                // distance rep0.
                prevByte = state < 7 ? decodeLiteral(probs, -1) : decodeLiteral(probs, getByte(rep0));
                putByte(prevByte);
                // Example: a literal after state 7 gives 4, after 10 gives 4, after 11 gives 5,
                // and any state below 4 returns to 0.
                state = state < 4 ? 0 : (state < 10 ? state - 3 : state - 6);
                pos++;
                continue;
            }
            int len;
            // An isRep bit of 1 means an earlier distance is reused instead of a new one being
            // decoded.
            if (rangeDecoder.decodeBit(isRep, state) == 1) {
                len = 0;
                if (rangeDecoder.decodeBit(isRepG0, state) == 0) {
                    // A zero here is a short rep: exactly one byte is copied from rep0, and no
                    // length is decoded.
                    if (rangeDecoder.decodeBit(isRep0Long, (state << POS_STATES_BITS_MAX) + posState) == 0) {
                        state = state < 7 ? 9 : 11;
                        len = 1;
                    }
                } else {
                    // Picking rep1, rep2 or rep3 moves that distance to the front and shifts the
                    // ones ahead of it back by one, keeping the four as a most-recent-first list.
                    int distance;
                    if (rangeDecoder.decodeBit(isRepG1, state) == 0) {
                        distance = rep1;
                    } else {
                        if (rangeDecoder.decodeBit(isRepG2, state) == 0) {
                            distance = rep2;
                        } else {
                            distance = rep3;
                            rep3 = rep2;
                        }
                        rep2 = rep1;
                    }
                    rep1 = rep0;
                    rep0 = distance;
                }
                // len is still 0 for every repeat except the short rep, so those repeats decode a
                // length with the separate rep length model.
                if (len == 0) {
                    len = repLenDecoder.decode(rangeDecoder, posState) + MATCH_MIN_LEN;
                    state = state < 7 ? 8 : 11;
                }
            } else {
                // A fresh match pushes the old distances down, and the previous rep3 is dropped.
                rep3 = rep2;
                rep2 = rep1;
                rep1 = rep0;
                len = MATCH_MIN_LEN + lenDecoder.decode(rangeDecoder, posState);
                state = state < 7 ? 7 : 10;
                // The slot tree depends on length: lengths 2, 3 and 4 each get their own tree, and
                // 5 and above share the last one.
                int posSlot = posSlotDecoder[Math.min(len - MATCH_MIN_LEN, NUM_LEN_TO_POS_STATES - 1)].decode(rangeDecoder);
                if (posSlot >= START_POS_MODEL_INDEX) {
                    // Example: posSlot 6 gives numDirectBits 2 and a base of (2 | 0) << 2 = 8. The
                    // reverse tree at offset 8 - 6 - 1 = 1 then adds 0..3, so rep0 ends in 8..11.
                    // Slots 0..3 are the distance itself.
                    int numDirectBits = (posSlot >> 1) - 1;
                    rep0 = (2 | (posSlot & 1)) << numDirectBits;
                    if (posSlot < END_POS_MODEL_INDEX) {
                        rep0 += BitTreeDecoder.decodeReverse(posDecoders, rep0 - posSlot - 1, rangeDecoder, numDirectBits);
                    } else {
                        // For slots 14 and up, the middle bits come raw from the range coder, and
                        // only the lowest 4 bits go through the align tree.
                        rep0 += rangeDecoder.decodeDirectBits(numDirectBits - NUM_ALIGN_BITS) << NUM_ALIGN_BITS;
                        rep0 += posAlignDecoder.decodeReverse(rangeDecoder);
                        // A distance that overflows int goes negative. All ones (-1) is the end
                        // marker; any other negative value is corrupt data.
                        if (rep0 < 0) {
                            if (rep0 == -1) {
                                break; // end marker
                            }
                            throw new IOException("lzma data error");
                        }
                    }
                } else {
                    rep0 = posSlot;
                }
            }
            // rep0 is one less than the distance, so rep0 >= pos would reach before the first byte
            // written. A distance at or past the dictionary size also counts as corrupt.
            if (rep0 >= pos || rep0 >= dictionarySize) {
                throw new IOException("lzma data error");
            }
            copyBlock(rep0, len);
            pos += len;
            // The next literal's context needs the last byte this match produced.
            prevByte = (byte) getByte(0);
        }
        // Bytes written since the last full-window flush exist only in the window, so this final
        // flush is needed before returning.
        flush();
        rangeDecoder.releaseInputStream();
        this.outStream = null;
    }

    // matchByte < 0: plain literal; else the literal is coded against the byte at rep0
    private byte decodeLiteral(short[] probs, int matchByte) {
        // symbol starts at 1, so its top set bit counts the decoded bits. After 8 bits it lies in
        // 0x100..0x1FF, and the cast keeps the low byte.
        int symbol = 1;
        // While decoded bits agree with the match byte, each bit uses the 0x100 or 0x200 half
        // chosen by the match bit. At the first disagreement, the remaining bits fall back to the
        // plain table below 0x100.
        while (matchByte >= 0 && symbol < 0x100) {
            int matchBit = (matchByte >> 7) & 1;
            matchByte = (matchByte << 1) & 0xFF;
            int bit = rangeDecoder.decodeBit(probs, ((1 + matchBit) << 8) + symbol);
            symbol = (symbol << 1) | bit;
            if (matchBit != bit) {
                break;
            }
        }
        while (symbol < 0x100) {
            symbol = (symbol << 1) | rangeDecoder.decodeBit(probs, symbol);
        }
        return (byte) symbol;
    }

    private int getByte(int distance) {
        // Distance 0 is the byte just written; a negative index wraps to the end of the circular
        // window.
        int pos = windowPos - distance - 1;
        if (pos < 0) {
            pos += window.length;
        }
        return window[pos] & 0xFF;
    }

    private void putByte(byte b) throws IOException {
        window[windowPos++] = b;
        // A full window is flushed, and the flush also resets windowPos to 0 so writing continues
        // at the start.
        if (windowPos >= window.length) {
            flush();
        }
    }

    private void copyBlock(int distance, int len) throws IOException {
        // Copies byte by byte so overlapping runs repeat correctly. For example, distance 0 with
        // length 5 writes the previous byte five times.
        int pos = windowPos - distance - 1;
        if (pos < 0) {
            pos += window.length;
        }
        for (; len != 0; len--) {
            // The source index wraps here, while the write side wraps inside putByte.
            if (pos >= window.length) {
                pos = 0;
            }
            putByte(window[pos++]);
        }
    }

    private void flush() throws IOException {
        // Writes the bytes produced since the last flush, then moves streamPos to windowPos,
        // wrapping both to 0 when the window is full.
        int size = windowPos - streamPos;
        if (size > 0) {
            outStream.write(window, streamPos, size);
        }
        if (windowPos >= window.length) {
            windowPos = 0;
        }
        streamPos = windowPos;
    }
}
