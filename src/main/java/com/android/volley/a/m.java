/*
 * A byte output stream whose backing array is taken from js.F and passed back to js.a when it is
 * replaced, closed or finalized. Each write first calls G so the array can hold the incoming
 * bytes, then lets ByteArrayOutputStream copy them in.
 */
package com.android.volley.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class m extends ByteArrayOutputStream {

    private final b js;

    public m(b pool, int size) {
        js = pool;
        // Asks for at least 256 bytes, so a size of 100 still requests 256.
        buf = js.F(Math.max(size, 256));
    }

    @Override
    public final void close() throws IOException {
        js.a(buf);
        buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        js.a(buf);
    }

    // Swaps in a larger pooled buffer when the extra bytes do not fit.
    private void G(int i) {
        if (count + i > buf.length) {
            // The request is twice the needed length, so with count 200, a 256-byte array and a
            // 100-byte write, 300 exceeds 256 and 600 bytes are requested.
            byte[] newBuf = js.F((count + i) * 2);
            // Only the first count bytes hold written data, so only those are copied before the
            // old array is handed to js.a.
            System.arraycopy(buf, 0, newBuf, 0, count);
            js.a(buf);
            buf = newBuf;
        }
    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int len) {
        G(len);
        super.write(buffer, offset, len);
    }

    @Override
    public final synchronized void write(int oneByte) {
        G(1);
        super.write(oneByte);
    }
}
