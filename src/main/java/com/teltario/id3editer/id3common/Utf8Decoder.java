/*
 * Walks UTF-8 sequences from offset until a zero lead byte, checking lead and continuation byte
 * ranges. A truncated or malformed sequence throws IOException. The end offset is returned with or
 * without the terminator, or data.length if the bytes run out cleanly.
 */
package com.teltario.id3editer.id3common;

import java.io.IOException;

 final class Utf8Decoder extends CharDecoder
 {
   @Override
  public final int findTerminator(byte[] data, int offset, boolean includeTerminator)
     throws IOException
   {
     // For bytes C3 A9 00, the first pass consumes two bytes and leaves i at 2. The zero then
     // returns 3 with the terminator included, or 2 without it.
     int i = offset;
     while (i != data.length)
     {
       if (i > data.length)
         throw new IOException("Terminator not found.");
       int next = i + 1;
       int lead = data[i] & 0xFF;
       // A zero is only seen here as a lead byte; inside a sequence it fails the 128 to 191
       // continuation check.
       if (lead == 0)
       {
         if (!includeTerminator)
           next--;
         return next;
       }
       if (lead <= 127)
       {
         i = next;
       }
       else if (lead <= 223)
       {
         // Any lead from 128 to 223 is read as a two-byte sequence. With length 5 and the lead at
         // index 4, next is 5 and the sequence is truncated.
         if (next >= data.length) {
           throw new IOException("Invalid unicode.");
         }
         i = next + 1;
         int cont = data[next] & 0xFF;
         if ((cont < 128) || (cont > 191)) {
           throw new IOException("Invalid code point.");
         }
       }
       else if (lead <= 239)
       {
         // A three-byte lead (224 to 239) needs two more bytes inside the array.
         if (next >= data.length - 1) {
           throw new IOException("Invalid unicode.");
         }
         int cont = data[next] & 0xFF;
         if ((cont < 128) || (cont > 191)) {
           throw new IOException("Invalid code point.");
         }
         cont = data[next + 1] & 0xFF;
         if ((cont < 128) || (cont > 191)) {
           throw new IOException("Invalid code point.");
         }
         i = next + 2;
       }
       else
       {
         // Leads from 240 to 244 take three continuation bytes; any higher lead is rejected.
         if (lead > 244) {
           throw new IOException("Invalid code point.");
         }
         if (next >= data.length - 2) {
           throw new IOException("Invalid unicode.");
         }
         int cont = data[next] & 0xFF;
         if ((cont < 128) || (cont > 191)) {
           throw new IOException("Invalid code point.");
         }
         cont = data[next + 1] & 0xFF;
         if ((cont < 128) || (cont > 191)) {
           throw new IOException("Invalid code point.");
         }
         cont = data[next + 2] & 0xFF;
         if ((cont < 128) || (cont > 191))
           throw new IOException("Invalid code point.");
         i = next + 3;
       }
     }
     return data.length;
   }
 }
