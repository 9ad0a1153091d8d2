/*
 * Returns the index of the first zero byte at or after offset, or one past it when the terminator
 * is included. Returns data.length when there is no zero byte.
 */
package com.teltario.id3editer.id3common;

final class SingleByteDecoder extends CharDecoder
{
	@Override
	public final int findTerminator(byte[] data, int offset, boolean includeTerminator)
   {
     int i = offset;
     while (i < data.length)
     {
       if (data[i] != 0)
       {
         i += 1;
         continue;
       }
       if (includeTerminator)
         i += 1;
       return i;
     }
     return data.length;
   }
}
