/*
 * Holds one decoding of tag data under a single charset: up to seven item strings, an optional
 * title and the item type it stands for. Item strings and titles have every U+FFFE character
 * removed as they are stored, and null input is stored as an empty string.
 */
package com.teltario.encoding;

import java.io.UnsupportedEncodingException;

public final class DecodedText {
	/** Text to be displayed in some rendering manner */
	private String displayText = null;
	/** Encoding used before this string is decoded. */
	private String encoding = null;
	/** Title extracted from the decoded text */
	private String title = null;

	/**
	 * Seven slots indexed by item type 0 to 6; an index outside that range throws, and slots never
	 * set stay null.
	 */
	private String[] items = new String[7];

	private int itemType = 0; /* Which item the decoded text represents. */

	public DecodedText(String display, String encoding) {
		this.displayText = display;
		this.encoding = encoding;
	}

	/**
	 * After a deletion, i is stepped back and l is refreshed, so the character that shifted into
	 * position i is checked as well.
	 */
	private static String stripReplacementChars(String text) {
		StringBuilder sb = new StringBuilder(text);
		for(int i=0, l=text.length(); i<l; i++) {
			char cc = sb.charAt(i);
			if (cc == '\ufffe') {
				sb.deleteCharAt(i--);
				l = sb.length();
			}
		}

		return sb.toString();
	}

	public final void setItem(int itemType, byte[] b) throws UnsupportedEncodingException {
		setItem(itemType, b, encoding);
	}

	public final void setItem(int itemType, byte[] b, String encoding) throws UnsupportedEncodingException {
		if (b != null)
			items[itemType] = stripReplacementChars(new String(b, encoding));
		else
			items[itemType] = "";
	}

	public final void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public final String getItem(int itemType) {
		return items[itemType];
	}

	public final String getTitle() {
		return title;
	}

	public final int getItemType() {
		return itemType;
	}

	public final String getEncoding() {
		return encoding;
	}

	public final void setTitle(String t) {
		if (t != null)
			title = stripReplacementChars(t);
		else
			title = "";
	}

	@Override
	public final String toString() {
		// The display text is null when built by EncodingDetector, so this then gives an empty
		// string.
		return displayText == null ? "" : displayText;
	}
}
