/*
 * Range decoder that treats range and code as unsigned 32-bit values and pulls in one input byte
 * whenever the top byte of range becomes zero. setInputStream and init must run before any decode
 * call, and init reads five bytes, the first of which is shifted out of the 32-bit code. An
 * IOException from the stream leaves each method unchecked through rethrowUnchecked.
 */
package com.netease.environment.lzma.rangecoder;

import java.io.IOException;
import java.io.InputStream;

public class RangeDecoder
{
  int range;
  int code;
  InputStream inStream;

  public final void setInputStream(InputStream inStream)
  {
    this.inStream = inStream;
  }

  public final void releaseInputStream() {
    this.inStream = null;
  }

  public final void init() {
    try {
      // A range of -1 has all 32 bits set, so it spans the whole unsigned interval.
      this.code = 0; this.range = -1;
      for (int i = 0; i < 5; i++)
        this.code = (this.code << 8 | this.inStream.read());
    } catch (IOException e) {
      throw rethrowUnchecked(e);
    }
  }

  public final int decodeDirectBits(int numTotalBits)
  {
    try {
      int result = 0;
      for (int i = numTotalBits; i != 0; i--) {
        this.range >>>= 1;
        // t is the sign bit of code - range, which is 1 when code is below the halved range; the
        // decoded bit is then 1 - t, and range is subtracted from code only when t is 0.
        int t = this.code - this.range >>> 31;
        this.code -= (t - 1 & this.range);
        result = result << 1 | 1 - t;
        if ((this.range & 0xFF000000) == 0) {
          this.code = (this.code << 8 | this.inStream.read());
          this.range <<= 8;
        }
      }
      return result;
    } catch (IOException e) {
      throw rethrowUnchecked(e);
    }
  }

  // Decodes one bit with the adaptive probability at probs[index] and updates that probability
  public int decodeBit(short[] probs, int index) {
    try {
      int prob = probs[index];
      // Probabilities are on an 11-bit scale, so 1024 out of 2048 is one half, which is the value
      // initProbs gives every slot.
      int newBound = (this.range >>> 11) * prob;
      // unsigned comparison of code and newBound
      if ((this.code ^ 0x80000000) < (newBound ^ 0x80000000)) {
        this.range = newBound;
        // A 0 moves prob 1/32 of the remaining distance toward 2048, e.g. 1024 becomes 1056; the 1
        // branch below lowers it by prob/32 instead.
        probs[index] = (short)(prob + (2048 - prob >>> 5));
        if ((this.range & 0xFF000000) == 0) {
          this.code = (this.code << 8 | this.inStream.read());
          this.range <<= 8;
        }
        return 0;
      }
      this.range -= newBound;
      this.code -= newBound;
      probs[index] = (short)(prob - (prob >>> 5));
      if ((this.range & 0xFF000000) == 0) {
        this.code = (this.code << 8 | this.inStream.read());
        this.range <<= 8;
      }
      return 1;
    } catch (IOException e) {
      throw rethrowUnchecked(e);
    }
  }

  public static void initProbs(short[] probs) {
    for (int i = 0; i < probs.length; i++)
      probs[i] = 1024;
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is unchecked at runtime, so the original exception propagates and the declared
    // return is never reached.
    throw (T) thrown;
  }
}
