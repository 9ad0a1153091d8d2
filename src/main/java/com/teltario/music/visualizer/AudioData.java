/*
 * Holds a byte array in a public field, stored by reference without copying.
 */
package com.teltario.music.visualizer;

public class AudioData {
	public byte[] bytes;

	public AudioData(byte[] bytes) {
		this.bytes = bytes;
	}
}
