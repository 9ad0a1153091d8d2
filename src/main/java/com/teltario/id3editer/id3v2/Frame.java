/*
 * Builds and holds the body bytes of one ID3v2 frame under its four-character id. Text is stored
 * by picking an encoding code with detectEncoding, converting with encodeText and putting the code
 * byte in front. T frames get that directly, and COMM frames also get the language and description
 * bytes through encodeWithEncodingPrefix. Static helpers build lyric bodies, either plain or with
 * millisecond timestamps, and a body from a string and a byte array. ID3v2Reader creates Frame
 * objects from file data, and ID3v2Writer writes out their id and dataBytes.
 */
package com.teltario.id3editer.id3v2;

import com.teltario.id3editer.id3common.LyricLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

public final class Frame {
    /**
     * Frame body without the 10-byte frame header; ID3v2Writer writes its length and contents as
     * they are.
     */
    public byte[] dataBytes;
    public final String frameId;
    /**
     * Holds the two flag bytes as read by ID3v2Reader; ID3v2Writer writes zero flag bytes
     * regardless of this value.
     */
    public int flags = 0;

    public Frame(String str, byte[] bArr) {
        this.frameId = str;
        this.dataBytes = bArr;
    }

    /**
     * Encodes the text through setText; a null text leaves dataBytes null.
     */
    public Frame(String str, String str2) throws UnsupportedEncodingException {
        this.frameId = str;
        setText(str2);
    }

    public Frame(String str, byte[] bArr, int i) {
        this.frameId = str;
        this.dataBytes = bArr;
        // Negative flags are stored as 0.
        this.flags = i > 0 ? i : 0;
    }

    /**
     * Example: "abc" detected as UTF-8 (code 3) gives eight bytes, 03 00 00 00 00 61 62 63.
     */
    private static byte[] encodeWithEncodingPrefix(String str) throws UnsupportedEncodingException {
        int detectEncoding = detectEncoding(str);
        byte[] encodeText = encodeText(str, detectEncoding);
        // Encoding byte, 3-byte language and an empty description terminator
        byte[] bArr = new byte[encodeText.length + 1 + 3 + 1];
        bArr[0] = (byte) detectEncoding;
        bArr[1] = 0;
        bArr[2] = 0;
        bArr[3] = 0;
        bArr[4] = 0;
        System.arraycopy(encodeText, 0, bArr, 5, encodeText.length);
        return bArr;
    }

    /**
     * Tries UTF-8, then ISO-8859-1, then UTF-16, and returns 3, 0 or 1 for the first charset whose
     * encode-decode round trip gives back the same string, or 0 when none does.
     */
    private static int detectEncoding(String str) throws UnsupportedEncodingException {
        if (new String(str.getBytes("UTF-8"), "UTF-8").equals(str)) {
            return 3;
        }
        if (new String(str.getBytes("ISO-8859-1"), "ISO-8859-1").equals(str)) {
            return 0;
        }
        return !new String(str.getBytes("UTF-16"), "UTF-16").equals(str) ? 0 : 1;
    }

    /**
     * With z false, the lines are joined into one string, each followed by a newline, and stored
     * like a COMM body; an encoding failure prints the trace and returns null.
     */
    public static byte[] buildLyricsBytes(Vector<LyricLine> vector, boolean z) throws IOException {
        if (!z) {
            String str = "";
            Iterator<LyricLine> it = vector.iterator();
            while (it.hasNext()) {
                str = str + it.next().getText() + "\n";
            }
            try {
                return encodeWithEncodingPrefix(str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The first line decides the encoding of every line; an empty vector gives code 0 and a
        // body of only the six header bytes.
        int detectEncoding = vector.isEmpty() ? 0 : detectEncoding(vector.get(0).getText());
        byteArrayOutputStream.write(detectEncoding);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        // After the encoding code and three zero bytes come 2 and 1, with no content descriptor,
        // so the first lyric starts at offset 6, where ID3v2Reader begins parsing SYLT entries.
        byteArrayOutputStream.write(2);
        byteArrayOutputStream.write(1);
        Iterator<LyricLine> it2 = vector.iterator();
        while (it2.hasNext()) {
            LyricLine next = it2.next();
            // Each line is its text, one zero byte and the time as four big-endian bytes; a time
            // of 61500 (0xF03C) is written as 00 00 F0 3C.
            byteArrayOutputStream.write(encodeText(next.getText(), detectEncoding));
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write((next.getTime() >> 24) & 255);
            byteArrayOutputStream.write((next.getTime() >> 16) & 255);
            byteArrayOutputStream.write((next.getTime() >> 8) & 255);
            byteArrayOutputStream.write((next.getTime() >> 0) & 255);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Layout: a zero byte, str in ISO-8859-1, a zero, byte 3, an empty string and a zero, then
     * bArr unchanged; str "ab" with bArr {7} gives 00 61 62 00 03 00 07.
     */
    public static byte[] buildCommentBody(byte[] bArr, String str) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(str.getBytes("ISO-8859-1"));
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(3);
        byteArrayOutputStream.write("".getBytes("ISO-8859-1"));
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(bArr);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Code 3 gives UTF-8, code 1 gives little-endian UTF-16, and code 0 or any other code, 2
     * included, gives ISO-8859-1.
     */
    private static byte[] encodeText(String str, int i) throws UnsupportedEncodingException {
        byte[] bytes;
        switch (i) {
            case 0:
                return str.getBytes("ISO-8859-1");
            case 1:
                // Java's UTF-16 encoder writes the mark FE FF followed by big-endian units, so
                // swapping each pair turns "A" (FE FF 00 41) into FF FE 41 00.
                byte[] bytes2 = str.getBytes("UTF-16");
                // Swap a big-endian result into little-endian byte order
                if (bytes2.length != 0 && (bytes2[0] & 255) == 254 && (bytes2[1] & 255) == 255) {
                    for (int i2 = 0; i2 < bytes2.length; i2 += 2) {
                        byte b = bytes2[i2];
                        bytes2[i2] = bytes2[i2 + 1];
                        bytes2[i2 + 1] = b;
                    }
                }
                return bytes2;
            case 3:
                bytes = str.getBytes("UTF-8");
                break;
            default:
                bytes = str.getBytes("ISO-8859-1");
                break;
        }
        return bytes;
    }

    /**
     * T frames get the encoding byte plus the encoded text with no terminator, COMM goes through
     * encodeWithEncodingPrefix, and any other id stores the text in the platform default charset;
     * a null text returns null and keeps the old body.
     */
    public final byte[] setText(String str) throws UnsupportedEncodingException {
        if (str == null) {
            return null;
        }
        if (this.frameId.startsWith("T")) {
            byte[] bytes = str.getBytes("ISO-8859-1");
            String str2 = new String(bytes, "ISO-8859-1");
            int detectEncoding = detectEncoding(str);
            byte[] encodeText = encodeText(str, detectEncoding);
            this.dataBytes = new byte[encodeText.length + 1];
            this.dataBytes[0] = (byte) detectEncoding;
            System.arraycopy(encodeText, 0, this.dataBytes, 1, encodeText.length);
        } else if (this.frameId.equals("COMM")) {
            this.dataBytes = encodeWithEncodingPrefix(str);
        } else {
            this.dataBytes = str.getBytes();
        }
        return this.dataBytes;
    }

    /**
     * A null array is ignored and null is returned, so the current body stays.
     */
    public final byte[] setDataBytes(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        this.dataBytes = bArr;
        return this.dataBytes;
    }
}
