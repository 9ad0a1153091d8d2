package com.teltario.id3editer.id3v1;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ID3V1TagCreater {
	public static final int CHAR_ENCODING_CODE_ISO_8859_1 = 0;
	public static final int CHAR_ENCODING_CODE_UTF_16_WITH_BOM = 1;

	public byte[] mDayabyte;

	public ID3V1TagCreater(String SongName, String Artist, String Album,
			String Year, String Comment, int Genre) throws IOException {
		create(SongName, Artist, Album, Year, Comment, Genre);
	}

	// 128-byte tag: "TAG", then SongName, Artist, Album, Year, Comment in
	// fixed 30/30/30/4/30-byte slots, then the genre number byte
	private void create(String SongName, String Artist, String Album,
			String Year, String Comment, int Genre) throws IOException {

		// Each field fills a fixed-width slot; longer texts are cut to the slot
		// width and unused slot bytes stay zero.
		mDayabyte = new byte[128];
		int offset = 0;

		mDayabyte[offset++] = 'T';
		mDayabyte[offset++] = 'A';
		mDayabyte[offset++] = 'G';

		// SongName
		byte[] mFrameTextTemp = encodeString(SongName, true);
		System.arraycopy(mFrameTextTemp, 0, mDayabyte, offset,
				Math.min(mFrameTextTemp.length, 30));
		// Example: SongName "Hi" becomes ['H','i'] at offsets 3 to 4, and Artist starts at 33.
		offset += 30;

		// Artist
		mFrameTextTemp = encodeString(Artist, true);
		System.arraycopy(mFrameTextTemp, 0, mDayabyte, offset,
				Math.min(mFrameTextTemp.length, 30));
		offset += 30;

		// Album
		mFrameTextTemp = encodeString(Album, true);
		System.arraycopy(mFrameTextTemp, 0, mDayabyte, offset,
				Math.min(mFrameTextTemp.length, 30));
		offset += 30;

		// Year
		mFrameTextTemp = encodeString(Year, true);
		System.arraycopy(mFrameTextTemp, 0, mDayabyte, offset,
				Math.min(mFrameTextTemp.length, 4));
		offset += 4;

		// Comment
		mFrameTextTemp = encodeString(Comment, true);
		System.arraycopy(mFrameTextTemp, 0, mDayabyte, offset,
				Math.min(mFrameTextTemp.length, 30));
		offset += 30;

		// SongGenre(Genre Number)
		byte[] mGenre = new byte[] { (byte) Genre };
		System.arraycopy(mGenre, 0, mDayabyte, offset, mGenre.length);
		offset += mGenre.length;
	}

	// Prefixes the encoded text with its encoding byte.
	private byte[] toFrameText(String FrameContent) throws IOException {
		byte[] contentBytes = null;
		int encodingCode = 0;

		// Use ISO-8859-1 when the content fits in it, otherwise UTF-16.
		boolean contentCouldBeUTF8 = canEncodeStringInISO(FrameContent);
		encodingCode = contentCouldBeUTF8 ? CHAR_ENCODING_CODE_ISO_8859_1
				: CHAR_ENCODING_CODE_UTF_16_WITH_BOM;
		contentBytes = encodeString(FrameContent, contentCouldBeUTF8);

		// the byte array bytes:
		// [0]:FrameEncodType(char encode code): 0/1 (0:ISO-8859-1(Latin-1),
		// 1:unicode(ucs-2)+BOM)
		// [1]:the content
		int frameDataLen = contentBytes.length + 1;
		byte[] bytes = new byte[frameDataLen];

		int pointer = 0;
		bytes[pointer++] = (byte) encodingCode;
		System.arraycopy(contentBytes, 0, bytes, pointer, contentBytes.length);

		return bytes;
	}

	/**
	 * @return true if the String could be correctly encoded by ISO-8859-1
	 * @throws UnsupportedEncodingException
	 */
	public boolean canEncodeStringInISO(String str)
			throws UnsupportedEncodingException {
		// Unmappable characters become '?', so the round trip differs: "é" gives true and "€"
		// gives false.
		byte[] bytes = str.getBytes("ISO-8859-1");
		String decodedStr = new String(bytes, "ISO-8859-1");
		return decodedStr.equals(str);
	}

	private byte[] encodeString(String str, boolean isISO88591)
			throws UnsupportedEncodingException, IOException {
		byte[] bytes;
		if (isISO88591) {
			bytes = str.getBytes("ISO-8859-1");
		} else {
			// Example: "€" yields 4 bytes, a 2-byte BOM and one 2-byte unit.
			bytes = str.getBytes("UTF-16");
			// a big-endian BOM means big-endian bytes; swap each pair so the
			// result (BOM included) is little-endian
			boolean hasBom = (bytes[0] & 0xFF) == 0xFE
					&& (bytes[1] & 0xFF) == 0xFF;
			if (hasBom) {
				// The length is always even, so i + 1 stays in range.
				for (int i = 0; i < bytes.length; i += 2) {
					byte b = bytes[i];
					bytes[i] = bytes[i + 1];
					bytes[i + 1] = b;
				}
			}
		}
		return bytes;
	}
}
