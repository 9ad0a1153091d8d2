/*
 * Reads the ID3v2 tag at the start of a file and turns frame bodies into text or into raw text
 * bytes. readFrames must run first: it checks the 10-byte header, records version, revision and
 * flags, and fills the shared frame list that getFrames and getFrameBytes expose. decodeFrameText
 * turns T, COMM, USLT and SYLT bodies into Strings, with each SYLT entry rendered as an
 * "[mm:ss.xx]text" line. encodeFrameText walks the same layouts but returns the text bytes in the
 * frame's own encoding, joined with byte 10 and prefixed with ASCII time tags. Both rely on
 * CharDecoder to find where each encoded string ends.
 */
package com.teltario.id3editer.id3v2;

import android.util.Log;

import com.teltario.encoding.EncodingDetector;
import com.teltario.id3editer.id3common.CharDecoder;
import com.teltario.id3editer.id3common.ID3Exception;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ID3v2Reader {
    private String filePath = null;
    private List<Frame> frames = new ArrayList();
    /**
     * Set by readFrames when at least one frame of 2097152 bytes or more was skipped instead of
     * loaded; cleared at the start of every call.
     */
    public boolean hasOversizedFrames = false;
    /**
     * Version, revision and flags bytes of the last header read; each stays -1 until readFrames
     * finds an ID3 header.
     */
    public int majorVersion = -1;
    public int revision = -1;
    public int flags = -1;
    private String TAG = "ID3V2Reader";

    public ID3v2Reader(String str) {
        this.filePath = str;
    }

    public ID3v2Reader() {
    }

    /**
     * Pads only one-character strings: "5" becomes "05", while "123" stays as it is.
     */
    private static String zeroPad(String str) {
        return str.length() == 1 ? "0" + str : str;
    }

    /**
     * Counts the bytes from i up to the end CharDecoder reports, terminator included; callers add
     * this count to i to step past one encoded string.
     */
    private static int terminatorLength(byte[] bArr, int i, int i2) throws IOException {
        return CharDecoder.forEncoding(i2).findEndInclusive(bArr, i) - i;
    }

    /**
     * With z false, the rest of the array from i is copied with trailing zero bytes cut down to
     * one: {61 62 00 00} from 0 gives 61 62 00, {61 62} stays whole, and all zeros give null. An i
     * past the end restarts from 0. With z true, the copy ends one byte after CharDecoder's
     * exclusive end.
     */
    private byte[] readTerminatedBytes(byte[] bArr, int i, int i2, boolean z) throws IOException {
        if (bArr == null) {
            return null;
        }
        if (!z) {
            if (i >= bArr.length) {
                i = 0;
            }
            int length = bArr.length;
            int i3 = length - 1;
            // Strip trailing zero bytes, keeping one terminator when any was present
            for (int i4 = i3; i4 >= i; i4--) {
                if (bArr[i4] != 0) {
                    if (i3 - i4 > 0) {
                        i4++;
                    }
                    if (i4 >= i) {
                        return Arrays.copyOfRange(bArr, i, i4 + 1);
                    }
                    return null;
                }
            }
            return null;
        }
        return Arrays.copyOfRange(bArr, i, CharDecoder.forEncoding(i2).findEndExclusive(bArr, i) + 1);
    }

    /**
     * Formats milliseconds as an LRC time tag with hundredths: 61500 gives 1 minute, a remainder
     * of 1500, 1 second and 50 hundredths, so "[01:01.50]"; minutes above 99 print with more
     * digits.
     */
    private static String formatLrcTime(int i) {
        String zeroPad = zeroPad(String.valueOf(i / 60000));
        int i2 = i % 60000;
        return "[" + zeroPad + ":" + zeroPad(String.valueOf(i2 / 1000)) + "." + zeroPad(String.valueOf((i2 % 1000) / 10)) + "]";
    }

    /**
     * Codes 1 and 2 both decode as Java's UTF-16, which follows a byte-order mark and reads
     * big-endian when there is none. The string stops before the terminator CharDecoder finds, and
     * any other code throws.
     */
    private String decodeText(byte[] bArr, int i, int i2) throws IOException {
        String str;
        int findEndExclusive = CharDecoder.forEncoding(i2).findEndExclusive(bArr, i) - i;
        switch (i2) {
            case 0:
                str = "ISO-8859-1";
                break;
            case 1:
                str = "UTF-16";
                break;
            case 2:
                str = "UTF-16";
                break;
            case 3:
                str = "UTF-8";
                break;
            default:
                throw new IOException("Unknown charEncodingCode: " + i2);
        }
        return new String(bArr, i, findEndExclusive, str);
    }

    /**
     * Returns the body of the first loaded frame with that id; with no match, including before
     * readFrames, an ID3Exception is thrown.
     */
    public final byte[] getFrameBytes(String str) throws ID3Exception {
        for (Frame frame : this.frames) {
            if (str.equals(frame.frameId)) {
                return frame.dataBytes;
            }
        }
        throw new ID3Exception("Frame ID: " + str + " not found");
    }

    /**
     * Returns the internal list itself, which readFrames clears and refills.
     */
    public final List<Frame> getFrames() {
        return this.frames;
    }

    /**
     * Returns null for a T frame holding only its encoding byte and for any id other than T*,
     * COMM, USLT and SYLT; an empty T body throws.
     */
    public final String decodeFrameText(String str, byte[] bArr) throws ID3Exception, IOException {
        String str2;
        String decodeText2;
        if (str.startsWith("T")) {
            int length = bArr.length;
            if (length == 1) {
                return null;
            }
            if (length < 2) {
                throw new ID3Exception("Unexpected frame length: " + length + " (" + str);
            }
            // A T body is the encoding code followed by the text from offset 1.
            int i = bArr[0] & 255;
            return decodeText(bArr, 1, i);
        } else if (!str.equals("COMM") && !str.equals("USLT")) {
            if (str.equals("SYLT")) {
                try {
                    String str3 = "";
                    int length3 = bArr.length;
                    if (bArr.length < 7) {
                        throw new ID3Exception("Unexpected  frame length: " + length3 + " (" + new String(str));
                    }
                    // A SYLT body has its encoding code at 0 and entries from offset 6; each entry
                    // is a string, an optional newline byte, a four-byte time and another optional
                    // newline.
                    int i2 = bArr[0] & 255;
                    int i3 = 6;
                    while (i3 < length3) {
                        String decodeText3 = decodeText(bArr, i3, i2);
                        int terminatorLength = i3 + terminatorLength(bArr, i3, i2);
                        // A newline byte right after the terminator is skipped before the time is
                        // read.
                        if (terminatorLength >= length3 || bArr[terminatorLength] != 10) {
                            str2 = decodeText3;
                        } else {
                            terminatorLength++;
                            str2 = decodeText3;
                        }
                        // Big-endian timestamp in milliseconds following the text
                        int i4 = -1;
                        // With at least five bytes left, the time is read and stepped past;
                        // otherwise the body's last four bytes are taken as the time and the loop
                        // ends. Example: "Hi", its terminator and 00 00 F0 3C give "[01:01.50]Hi"
                        // and a newline.
                        if (terminatorLength + 4 < length3) {
                            i4 = (bArr[(terminatorLength + 2) + 1] & 255) | ((bArr[terminatorLength + 1] & 255) << 16) | ((bArr[terminatorLength] & 255) << 24) | ((bArr[(terminatorLength + 2)] & 255) << 8);
                            int i5 = terminatorLength + 4;
                            if (i5 < length3 && bArr[i5] == 10) {
                                i5++;
                            }
                            terminatorLength = i5;
                        } else if (terminatorLength + 4 >= length3) {
                            i4 = (bArr[length3 - 1] & 255) | ((bArr[length3 - 2] & 255) << 8) | ((bArr[length3 - 4] & 255) << 24) | ((bArr[length3 - 3] & 255) << 16);
                            terminatorLength = length3;
                        }
                        // Blank entries add nothing, and a time of 0 or less leaves out the tag.
                        str2 = str2.trim();
                        if (str2.length() > 0) {
                            if (i4 > 0) {
                                decodeText2 = str3 + formatLrcTime(i4) + str2 + "\n";
                            } else {
                                decodeText2 = str3 + str2 + "\n";
                            }
                            i3 = terminatorLength;
                            str3 = decodeText2;
                        } else {
                            i3 = terminatorLength;
                        }
                    }
                    return str3;
                } catch (Exception e) {
                    Log.v(this.TAG, "readTextTag ex: " + e.toString());
                    return "";
                }
            }
            return null;
        } else {
            int length4 = bArr.length;
            if (bArr.length < 5) {
                throw new ID3Exception("Unexpected  frame length: " + length4 + " (" + new String(str));
            }
            // A COMM or USLT body is the encoding code, three language bytes, a description from
            // offset 4, then the text after the description's terminator.
            int i6 = bArr[0] & 255;
            String decodeText4 = decodeText(bArr, 4, i6);
            String decodeText5 = decodeText(bArr, terminatorLength(bArr, 4, i6) + 4, i6);
            // A non-blank description is kept in front of the text, joined by a newline when the
            // text is non-blank too; a blank description gives only the text.
            if (decodeText4.trim().length() > 0) {
                StringBuilder append = new StringBuilder().append(decodeText4);
                if (decodeText5.trim().length() > 0) {
                    decodeText5 = "\n" + decodeText5;
                }
                decodeText5 = append.append(decodeText5).toString();
            }
            return decodeText5;
        }
    }

    /**
     * Walks the same layouts as decodeFrameText but returns undecoded text bytes. Unhandled ids
     * and a one-byte T body give null, and an empty T body throws.
     */
    public final byte[] encodeFrameText(String str, byte[] bArr) throws ID3Exception, IOException {
        byte[] readTerminatedBytes;
        // Byte 10 separates SYLT entries and separates the description from the text.
        byte[] bArr2 = {10};
        if (str.startsWith("T")) {
            int length = bArr.length;
            if (length != 1) {
                if (length < 2) {
                    throw new ID3Exception("Unexpected frame length: " + length + " (" + str);
                }
                int i = bArr[0] & 255;
                // Returns the T body's text from offset 1, with trailing zeros cut down to one.
                return readTerminatedBytes(bArr, 1, i, false);
            }
        } else if (!str.equals("COMM") && !str.equals("USLT")) {
            if (str.equals("SYLT")) {
                try {
                    // Collects the entries; when no entry has text bytes it stays null, and null
                    // is returned.
                    byte[] bArr3 = null;
                    int length3 = bArr.length;
                    if (bArr.length <= 6) {
                        throw new ID3Exception("Unexpected  frame length: " + length3 + " (" + new String(str));
                    }
                    int i2 = bArr[0] & 255;
                    int i3 = 6;
                    while (i3 < length3) {
                        byte[] readTerminatedBytes2 = readTerminatedBytes(bArr, i3, i2, true);
                        int terminatorLength = i3 + terminatorLength(bArr, i3, i2);
                        if (terminatorLength >= length3 || bArr[terminatorLength] != 10) {
                            readTerminatedBytes = readTerminatedBytes2;
                        } else {
                            terminatorLength++;
                            readTerminatedBytes = readTerminatedBytes2;
                        }
                        // Big-endian timestamp in milliseconds following the text
                        int i4 = -1;
                        if (terminatorLength + 4 < length3) {
                            i4 = (bArr[(terminatorLength + 2) + 1] & 255) | ((bArr[terminatorLength + 1] & 255) << 16) | ((bArr[terminatorLength] & 255) << 24) | ((bArr[(terminatorLength + 2)] & 255) << 8);
                            int i5 = terminatorLength + 4;
                            if (i5 < length3 && bArr[i5] == 10) {
                                i5++;
                            }
                            terminatorLength = i5;
                        } else if (terminatorLength + 4 >= length3) {
                            i4 = (bArr[length3 - 1] & 255) | ((bArr[length3 - 2] & 255) << 8) | ((bArr[length3 - 4] & 255) << 24) | ((bArr[length3 - 3] & 255) << 16);
                            terminatorLength = length3;
                        }
                        // Each entry with text adds its ASCII time tag when the time is above 0,
                        // then its text bytes, then byte 10.
                        if (readTerminatedBytes != null && readTerminatedBytes.length > 0) {
                            if (i4 > 0) {
                                bArr3 = EncodingDetector.concatBytes(bArr3, EncodingDetector.concatBytes(formatLrcTime(i4).getBytes(Charset.forName("US-ASCII")), EncodingDetector.concatBytes(readTerminatedBytes, bArr2)));
                            } else {
                                bArr3 = EncodingDetector.concatBytes(bArr3, EncodingDetector.concatBytes(readTerminatedBytes, bArr2));
                            }
                        }
                        i3 = terminatorLength;
                    }
                    return bArr3;
                } catch (Exception e) {
                    Log.v(this.TAG, "readTextTagToByte ex: " + e.toString());
                    return null;
                }
            }
            return null;
        } else {
            int length4 = bArr.length;
            if (bArr.length < 5) {
                throw new ID3Exception("Unexpected  frame length: " + length4 + " (" + new String(str));
            }
            int i6 = bArr[0] & 255;
            byte[] readTerminatedBytes3 = readTerminatedBytes(bArr, 4, i6, true);
            byte[] readTerminatedBytes4 = readTerminatedBytes(bArr, terminatorLength(bArr, 4, i6) + 4, i6, true);
            // With both parts present, the result is the description, byte 10 and the text;
            // otherwise it is whichever part is non-null, or null.
            if (readTerminatedBytes3 != null) {
                if (readTerminatedBytes4 != null) {
                    bArr2 = EncodingDetector.concatBytes(EncodingDetector.concatBytes(readTerminatedBytes3, bArr2), readTerminatedBytes4);
                } else {
                    bArr2 = readTerminatedBytes3;
                }
                return bArr2;
            } else if (readTerminatedBytes4 != null) {
                return readTerminatedBytes4;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * With z true, only SYLT and USLT frames are loaded. A missing path throws, and a file not
     * starting with "ID3" returns false without reading frames.
     */
    public final boolean readFrames(boolean z) throws ID3Exception, IOException {
        this.hasOversizedFrames = false;
        if (this.filePath == null) {
            throw new ID3Exception("no file selected !!");
        }
        File file = new File(this.filePath);
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        byte[] bArr = new byte[10];
        randomAccessFile.seek(0L);
        randomAccessFile.read(bArr);
        // Header must start with "ID3"
        if (bArr[0] != 73 || bArr[1] != 68 || bArr[2] != 51) {
            randomAccessFile.close();
            return false;
        }
        this.majorVersion = bArr[3];
        this.revision = bArr[4];
        this.flags = bArr[5];
        String str = bArr[3] + "." + ((int) bArr[4]);
        // Tag size is stored as a synchsafe integer (7 bits per byte)
        int i = (bArr[9] & 255) + ((bArr[8] & 255) << 7) + ((bArr[7] & 255) << 14) + ((bArr[6] & 255) << 21);
        // For version 2.2 the header fields are set, but no frames are parsed and true is
        // returned.
        if (this.majorVersion == 2) {
            randomAccessFile.close();
            return true;
        }
        // i2 is the file offset of the next frame header, starting just past the 10-byte tag
        // header.
        int i2 = 10;
        randomAccessFile.seek(10L);
        this.frames.clear();
        // The file length is capped at Integer.MAX_VALUE so it can be compared with the int
        // offsets.
        long fileLength = Math.min(randomAccessFile.length(), (long) Integer.MAX_VALUE);
        // Continues while the offset is below tag size i (size bytes 00 00 02 01 give 2*128+1 =
        // 257) and a whole 10-byte frame header still fits in the file.
        while (i2 < i && (long) i2 + 10 <= fileLength) {
            byte[] bArr2 = new byte[4];
            randomAccessFile.read(bArr2);
            // The frame header is a four-byte id, decoded in the platform default charset, then a
            // four-byte size and two flag bytes.
            String str2 = new String(bArr2);
            byte[] bArr3 = new byte[4];
            randomAccessFile.read(bArr3);
            // Frame size is a plain big-endian 32-bit value (synchsafe, 7 bits a byte, from
            // v2.4 on); a set top bit makes it negative, which ends the loop below.
            int i3 = this.majorVersion >= 4
                    ? ((bArr3[0] & 127) << 21) | ((bArr3[1] & 127) << 14) | ((bArr3[2] & 127) << 7) | (bArr3[3] & 127)
                    : ((bArr3[1] & 255) << 16) | ((bArr3[3] & 255) | ((bArr3[2] & 255) << 8)) | ((bArr3[0] & 255) << 24);
            byte[] bArr4 = new byte[2];
            randomAccessFile.read(bArr4);
            // The two flag bytes are combined big-endian into the value stored on the Frame.
            int i4 = (bArr4[0] & 255) << 8;
            int i5 = bArr4[1] & 255;
            int i6 = i4 | i5;
            i2 += 10;
            // Frame data has to lie within the file
            if (i3 < 0 || (long) i2 + i3 > fileLength) {
                break;
            }
            randomAccessFile.seek(i2);
            // A size of 0, as with zero padding, adds no frame and moves on to the next 10 bytes.
            if (i3 > 0) {
                if (z && !str2.equals("SYLT") && !str2.equals("USLT")) {
                    // Only lyrics frames are wanted
                    i2 += i3;
                    randomAccessFile.seek(i2);
                } else if (i3 >= 2097152) {
                    this.hasOversizedFrames = true;
                    i2 += i3;
                    randomAccessFile.seek(i2);
                } else {
                    // Smaller bodies are read whole and kept with their id and flags.
                    byte[] bArr5 = new byte[i3];
                    randomAccessFile.read(bArr5);
                    this.frames.add(new Frame(str2, bArr5, i6));
                    i2 += i3;
                    randomAccessFile.seek(i2);
                }
            }
        }
        randomAccessFile.close();
        return true;
    }
}
