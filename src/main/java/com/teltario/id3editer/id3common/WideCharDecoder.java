/*
 * Scans two-byte code units from offset for a 00 00 unit and returns the offset after it or at it.
 * byteOrder chooses which byte of each pair is the high byte. That byte is only used to find high
 * surrogates, whose following unit is skipped without checks.
 */
package com.teltario.id3editer.id3common;

import java.io.IOException;

abstract class WideCharDecoder extends CharDecoder
{
  // 0: high byte first, 1: low byte first
  protected int byteOrder = 0;

  public WideCharDecoder(int byteOrder)
  {
    this.byteOrder = 0;
  }

  @Override
  public int findTerminator(byte[] data, int offset, boolean includeTerminator)
    throws IOException
  {
    int i = offset;
    while (i != data.length)
    {
      // Fewer than two bytes left without a terminator throws, so a trailing odd byte is never
      // read past.
      if (i > data.length - 2)
        throw new IOException("Terminator not found.");
      int first = data[i] & 0xFF;
      int second = data[i + 1] & 0xFF;
      i += 2;
      // With byteOrder 1, the pair 3D D8 gives a high byte of 216, a high surrogate, so the next
      // two bytes are skipped.
      int high = (this.byteOrder == 0) ? first : second;
      if ((first != 0) || (second != 0))
      {
        // A high surrogate is followed by a second code unit.
        if (high >= 216 && high <= 219)
        {
          if (i > data.length - 1)
            throw new IOException("Terminator not found.");
          i = i + 1 + 1;
        }
        continue;
      }
      if (!includeTerminator)
        i = i - 2;
      return i;
    }
    return data.length;
  }
}
