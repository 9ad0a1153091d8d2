/*
 * Low-level helpers for the M4A code: reading a whole file into a byte array, decoding a
 * big-endian 32-bit integer at an offset, and turning bytes into uppercase hex text for atom name
 * lookups.
 */
package com.teltario.m4a;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class M4aUtils {

    private static String TAG = "M4A Utils";
    protected final static char[] HEX_DIGITS =
            "0123456789ABCDEF".toCharArray();

    // Get byte array of specific file
    public static byte[] readFile(String srcFilePath)
            throws IOException {
        return readFileBytes(new File(srcFilePath));
    }

    /**
     * Opening the file sits outside the try, so a missing or unreadable path throws IOException to
     * the caller. Failures after opening are only logged.
     */
    private static byte[] readFileBytes(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] b = new byte[0];
        try {
            // Get and check length
            long srcLong = f.length();
            int longlength = (int)srcLong;
            // A cast that changes the value means the length exceeds Integer.MAX_VALUE. The
            // exception is caught just below, so the caller gets the empty array.
            if (longlength != srcLong) {
                throw new IOException("File size >= 2 GB");
            }
            // Read file and return data
            b = new byte[longlength];
            // The array is allocated before readFully, so if the read fails the caller gets a
            // full-length array whose unread bytes stay zero.
            f.readFully(b);

        } catch (Exception e) {
            Log.e(TAG, "updateBox, e = " + e.toString());
        } finally {
            f.close();
        }
        return b;

    }

    /**
     * Masking with 0xFF stops sign extension of each byte. Bytes 00 00 01 2C give 300. The caller
     * must make sure pos + 3 is inside the array.
     */
    public static int readBigEndianInt(byte[] toBeDecoded, int pos) {
        return (((toBeDecoded[pos] & 0xFF) << 24)
                | ((toBeDecoded[pos + 1] & 0xFF) << 16)
                | ((toBeDecoded[pos + 2] & 0xFF) << 8) | (toBeDecoded[pos + 3] & 0xFF));
    }


    /**
     * Two digits per byte, high nibble first. The bytes {0x1F, 0x00} give "1F00".
     */
    public static String toHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            chars[2 * i] = HEX_DIGITS[(buf[i] & 0xFF) >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[buf[i] & 0x0F];
        }
        return new String(chars);
    }

}
