/*
 * Finds where a zero-terminated string ends in a byte array, for the four ID3 text encoding codes.
 * forEncoding picks a decoder, and both public finders call the subclass's findTerminator, either
 * counting the terminator in the returned end offset or leaving it out.
 */
package com.teltario.id3editer.id3common;

import java.io.IOException;

public abstract class CharDecoder {

	 protected abstract int findTerminator(byte[] data, int offset, boolean includeTerminator)
			    throws IOException;

  public static CharDecoder forEncoding(int encoding)
    throws IOException
  {
    CharDecoder decoder;
    // Each call builds a new decoder, so byte order found while scanning one string does not carry
    // over to the next decoder.
    switch (encoding)
    {
    case 0:
      decoder = new SingleByteDecoder();
      break;
    case 1:
      decoder = new Utf16BomDecoder();
      break;
    case 2:
      decoder = new Utf16BeDecoder();
      break;
    case 3:
      decoder = new Utf8Decoder();
      break;
    default:
      throw new IOException("Unknown char encoding code: " + encoding);
    }
    return decoder;
  }

  public final int findEndInclusive(byte[] data, int offset)
    throws IOException
  {
    return findTerminator(data, offset, true);
  }

  public final int findEndExclusive(byte[] data, int offset)
    throws IOException
  {
    return findTerminator(data, offset, false);
  }
}
