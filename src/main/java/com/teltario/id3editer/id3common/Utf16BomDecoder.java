/*
 * Reads a two-byte byte order mark at offset, sets the inherited byteOrder from it, then hands the
 * rest of the scan to WideCharDecoder.
 */
package com.teltario.id3editer.id3common;

import java.io.IOException;

final class Utf16BomDecoder extends WideCharDecoder
{
  public Utf16BomDecoder()
  {
    super(0);
  }

  @Override
  public final int findTerminator(byte[] data, int offset, boolean includeTerminator)
    throws IOException
  {
    // At least two bytes must remain for the mark.
    if (offset >= data.length - 1)
        throw new IOException("Missing BOM.");

    // FF FE sets low byte first (1) and FE FF sets high byte first (0). The returned offset is
    // still measured from the start of data.
    int first = data[offset] & 0xFF;
    int second = data[offset + 1] & 0xFF;
    if ((first == 255) && (second == 254))
      this.byteOrder = 1;
    else if ((first == 254) && (second == 255))
      this.byteOrder = 0;
    else
      throw new IOException("Invalid byte order mark.");
    return super.findTerminator(data, offset + 2, includeTerminator);
  }
}
