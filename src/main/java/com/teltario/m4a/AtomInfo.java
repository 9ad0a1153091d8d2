/*
 * Byte offset and total size of one atom within the file data.
 */
package com.teltario.m4a;

public final class AtomInfo
{
    public int offset;
    public int size;

    public AtomInfo(int offset, int size) {
        this.offset = offset;
        this.size = size;
    }
}
