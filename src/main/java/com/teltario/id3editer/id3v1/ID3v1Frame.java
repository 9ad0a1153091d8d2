/*
 * Holds a caller-supplied byte array as the frame's data, keeping the same array reference rather
 * than a copy.
 */
package com.teltario.id3editer.id3v1;

public class ID3v1Frame {
	public byte[] dataBytes;

	public ID3v1Frame(byte[] data_bytes) {
		dataBytes = data_bytes;
	}
}
