/*
 * Serializes a list of Frame objects into a complete ID3v2 tag. Each frame becomes its four-byte
 * id, a four-byte size, two zero flag bytes and its body. A 10-byte header with "ID3", version,
 * revision, flags and a synchsafe tag size goes in front. setHeader chooses the version before
 * serialize runs; without it, the header says version 3, revision 0, and frame sizes use full
 * 8-bit bytes.
 */
package com.teltario.id3editer.id3v2;

import com.teltario.id3editer.id3common.ID3Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public final class ID3v2Writer {
    private int flags = 0;
    private int revision = -1;
    private int version = -1;

    /**
     * Frame ids must be exactly four characters, each written as its low byte. Frame sizes are
     * big-endian (synchsafe for v2.4), and the tag size excludes the header.
     */
    public final byte[] serialize(List list) throws ID3Exception, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Frames are written in list order, with no padding after the last one.
        for (int i = 0; i < list.size(); i++) {
            Frame frame = (Frame) list.get(i);
            String str = frame.frameId;
            if (str.length() != 4) {
                throw new ID3Exception("frame_id has bad length: " + str + " (" + str.length() + ")");
            }
            // The byte cast keeps only the low eight bits of each character.
            byteArrayOutputStream.write((byte) str.charAt(0));
            byteArrayOutputStream.write((byte) str.charAt(1));
            byteArrayOutputStream.write((byte) str.charAt(2));
            byteArrayOutputStream.write((byte) str.charAt(3));
            int length = frame.dataBytes.length;
            // v2.4 frame sizes are synchsafe like the tag size: 7 bits a byte.
            int shift = this.version >= 4 ? 7 : 8;
            int mask = this.version >= 4 ? 127 : 255;
            // Example: a 300-byte body is written as 00 00 01 2C for v2.3 and as 00 00 02 2C for
            // v2.4.
            byteArrayOutputStream.write((byte) ((length >> (3 * shift)) & mask));
            byteArrayOutputStream.write((byte) ((length >> (2 * shift)) & mask));
            byteArrayOutputStream.write((byte) ((length >> shift) & mask));
            byteArrayOutputStream.write((byte) (length & mask));
            // Frame flags are written as two zero bytes, whatever Frame.flags holds.
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(frame.dataBytes);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // The tag size counts only the frame bytes, not the 10-byte header.
        int length2 = byteArray.length + 0;
        byte[] bArr2 = new byte[10];
        bArr2[0] = 73;
        bArr2[1] = 68;
        bArr2[2] = 51;
        // A negative version or revision, as before setHeader is called, falls back to 3 and 0.
        if (this.version < 0) {
            bArr2[3] = 3;
        } else {
            bArr2[3] = (byte) this.version;
        }
        if (this.revision < 0) {
            bArr2[4] = 0;
        } else {
            bArr2[4] = (byte) this.revision;
        }
        bArr2[5] = (byte) this.flags;
        // Encode the tag size as a synchsafe integer
        byte[] bArr3 = new byte[4];
        int i2 = length2;
        // Example: 257 gives 00 00 02 01; any size above 268435455 (28 bits) leaves bits in i2 and
        // throws.
        for (int i3 = 3; i3 >= 0; i3--) {
            bArr3[i3] = (byte) (i2 & 127);
            i2 >>= 7;
        }
        if (i2 != 0) {
            throw new ID3Exception("Value to large for synch safe int: " + i2);
        }
        bArr2[6] = bArr3[0];
        bArr2[7] = bArr3[1];
        bArr2[8] = bArr3[2];
        bArr2[9] = bArr3[3];
        byte[] bArr4 = new byte[bArr2.length + 0 + byteArray.length];
        System.arraycopy(bArr2, 0, bArr4, 0, bArr2.length);
        System.arraycopy(byteArray, 0, bArr4, bArr2.length, byteArray.length);
        return bArr4;
    }

    /**
     * Stores the version and revision that serialize writes into the header; serialize also uses
     * the version to choose the frame-size encoding.
     */
    public final void setHeader(int i, int i2, int i3) {
        this.version = i;
        this.revision = i2;
        if (i3 < 0) {
            this.flags = 0;
        }
    }
}
