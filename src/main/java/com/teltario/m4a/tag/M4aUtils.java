/*
 * Byte-level helpers for the M4A parser: reading a whole file into memory, decoding a 4-byte
 * big-endian integer, hex-encoding bytes for atom keys, and printing a hex dump for debugging. All
 * methods are static, and only readFileBytes calls another of them.
 */
package com.teltario.m4a.tag;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class M4aUtils {
	
  private static String TAG = "M4A Utils";

	 //從檔案轉換成位元組
	public static byte[] readFileBytes(String filestr) throws IOException {
      return readFile(new File(filestr));
    }
	  
	 //從檔案轉換成位元組
	private static byte[] readFile(File file) throws IOException {
	    // Starts empty, so a failure before allocation returns a zero-length array.
	    byte[] bytes = new byte[0];
	    // The file is opened outside the try, so a missing or unreadable file throws to the caller
	    // instead of returning empty.
	    RandomAccessFile rf = new RandomAccessFile(file, "r");
	    try {
	      long len = rf.length();
	      // A length of 2 GiB or more does not survive the int cast, and the comparison detects
	      // this.
	      int intSize = (int)len;
	      if(intSize != len)
	    	  throw new IOException("File size >= 2 GB");
	      bytes = new byte[intSize];
	      // A short read throws, and the catch then returns the full-length array, only partly
	      // filled.
	      rf.readFully(bytes);
	    }
	    catch (Exception e) {
	      // any failure, including an oversized file, returns the array as it stands
	      return bytes;
	    }
	    finally {
	      rf.close();
	    }
	    return bytes;
	}
	
	//整數的取得
	public static int readBigEndianInt(byte[] data, int offset) {
      // Each byte is masked to 0..255 before shifting, so bytes 00 00 01 0C give 268; offset must
      // leave four readable bytes.
      return (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | 0xFF & data[(offset + 3)];
    }
	
	
	//字串的取得
	protected static final char[] hexChars = "0123456789ABCDEF".toCharArray();	
	public static String toHex(byte[] data){
       char[] result = new char[data.length * 2];
       for (int i = 0; i < data.length; i++) {
            // Each byte gives two uppercase digits, high nibble first, so 0x2F becomes "2F".
            int b = data[i] & 0xFF;
            result[(i * 2)] = hexChars[(b >>> 4)];
           result[(i * 2 + 1)] = hexChars[(b & 0xF)];
       }
       return new String(result);
    }

   //除錯用
  public static void hexDump(byte[] arrData)
   {
	 String dp0 = "";
     String dp1 = "";
     int numperline = 16;
     String hex = "0123456789ABCDEF";
     char ascii;
     for (int i = 0; i < arrData.length; i++)
     {
      int j = arrData[i] >> 4 & 0xF;
      dp0 = dp0 + hex.charAt(j);
      j = arrData[i] & 0xF;
      dp0 = dp0 + hex.charAt(j);
      ascii = '.';
      // Only ASCII letters and digits print as themselves; every other byte prints as a dot.
      if (((arrData[i] < 65) || (arrData[i] > 90)) && ((arrData[i] < 97) || (arrData[i] > 122)))
      {
        if ((arrData[i] >= 48) && (arrData[i] <= 57))
          ascii = (char)(arrData[i] & 0xFF);
      }
      else {
        ascii = (char)(arrData[i] & 0xFF);
       }      
     // A line is printed every 16 bytes and at the end of the data, and within a line groups of
     // four bytes are separated by bars.
     if (((i + 1) % numperline == 0) || (i + 1 == arrData.length)){
         dp0 = dp0 + " ";
         dp1 = dp1 + ascii + " ";
         String msg = "                " + dp0 + "  " + dp1;
         System.out.println(msg);
         dp0 = "";
         dp1 = "";
	   } else if ((i + 1) % 4 == 0) {
	       dp0 = dp0 + " | ";
	       dp1 = dp1 + ascii + "|";
        }else {
          dp1 = dp1 + ascii;
        }
    }
  }

  
  
}
