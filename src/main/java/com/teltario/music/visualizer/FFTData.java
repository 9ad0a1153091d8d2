/*
 * Holds a byte array in a public field, stored by reference without copying.
 */
package com.teltario.music.visualizer;

public class FFTData {
	public byte[] bytes;

	public FFTData(byte[] bytes) {
		this.bytes = bytes;
	}
}
