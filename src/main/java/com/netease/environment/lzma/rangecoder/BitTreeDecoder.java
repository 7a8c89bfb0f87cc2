/*
 * Decodes fixed-width symbols from a RangeDecoder through a binary tree of adaptive probabilities,
 * where each node's slot index is built from the bits read so far. The tree is rooted at index 1,
 * so slot 0 of the 1 << numBits array stays unused, and reset must fill the array before any
 * decode.
 */
package com.netease.environment.lzma.rangecoder;

public class BitTreeDecoder
{
  short[] probs;
  int numBits;

  public BitTreeDecoder(int numBits)
  {
    this.numBits = numBits; this.probs = new short[1 << numBits];
  }

  public void reset() {
    RangeDecoder.initProbs(this.probs);
  }

  public int decodeReverse(RangeDecoder rangeDecoder) {
    int symbol = 0; int bitIndex = 1;
    int m = 0;
    for (int bit = 0; bit < this.numBits; bit++) {
      int decodedBit = rangeDecoder.decodeBit(this.probs, bitIndex);
      bitIndex = (bitIndex << 1) + decodedBit;
      // Reverse order puts the first decoded bit in bit 0 of the symbol, so decoded bits 1,1,0
      // give 3.
      symbol |= (decodedBit << m);
      m++;
    }
    return symbol;
  }

  public int decode(RangeDecoder rangeDecoder) {
    int bitIndex = 1;
    for (int bit = this.numBits; bit != 0; bit--) {
      bitIndex = (bitIndex << 1) + rangeDecoder.decodeBit(this.probs, bitIndex);
    }
    // After numBits steps bitIndex carries a leading 1 above the symbol bits, e.g. numBits 3 and
    // bits 1,0,1 give 13, and 13 - 8 = 5.
    return bitIndex - (1 << this.numBits);
  }

  public static int decodeReverse(short[] probs, int startIndex, RangeDecoder rangeDecoder, int numBits)
  {
    int symbol = 0; int bitIndex = 1;
    int m = 0;
    for (int bit = 0; bit < numBits; bit++) {
      int decodedBit = rangeDecoder.decodeBit(probs, startIndex + bitIndex);
      bitIndex = (bitIndex << 1) + decodedBit;
      symbol |= (decodedBit << m);
      m++;
    }
    return symbol;
  }
}
