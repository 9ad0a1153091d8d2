/*
 * Holds a single byte array in a public, mutable field set at construction.
 */
package com.teltario.id3editer.data;

public final class DataBlock {
    public byte[] dataBytes;

    public DataBlock(byte[] bytes) {
        this.dataBytes = bytes;
    }
}
