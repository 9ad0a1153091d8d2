/*
 * Scans UTF-16 code units in the default high-byte-first order, with no byte order mark expected.
 */
package com.teltario.id3editer.id3common;

final class Utf16BeDecoder extends WideCharDecoder
{
  public Utf16BeDecoder()
  {
    super(0);
  }
}
