/*
 * Holds raw bytes for tag items 0 to 6 and a per-item correctable flag that is computed once and
 * cached. PreviewDialog fills it and passes it to the decoding calls.
 */
package com.teltario.encoding;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagStore {
	private ArrayList<byte[]> itemData;

	// cached correctable flags, null until computed
	private Boolean[] correctableFlags;

	public TagStore() {
		itemData = new ArrayList<byte[]>(6 + 1);
		correctableFlags = new Boolean[6 + 1];
		// Seeds all seven slots with null so later set calls have an index to replace;
		// ArrayList.set would otherwise throw.
		for (int i = 0, c = correctableFlags.length; i < c; ++i) {
			itemData.add(i, null);
			correctableFlags[i] = null;
		}
	}

	/**
	 * Null, an empty array, or bytes made only of space, newline, tab and NUL count as blank; "\t
	 * a" is not blank.
	 */
	public static boolean isBlank(byte[] toCheck) {
		if (toCheck == null) {
			return true;
		}

		// check if all blank
		// (space, \n, \t, \0) chars are considered blank chars
		for (byte b : toCheck) {
			if (b == ' ' || b == '\n' || b == '\t' || b == '\0') {
				continue;
			} else {
				return false;
			}
		}

		return true;
	}

	public byte[] getItemData(int itemType) {
		return itemData.get(itemType);
	}

	/**
	 * Only a null slot is empty; a zero-length or blank array counts as present.
	 */
	public boolean isItemEmpty(int itemType) {
		return (itemData.get(itemType) == null);
	}

	/**
	 * Reads only the cached flag; before computeCorrectable has run for this index it logs and
	 * reports false.
	 */
	public boolean isCorrectable(int itemType) {
		boolean correctable = false;
		if (correctableFlags[itemType] != null) {
			correctable = correctableFlags[itemType];
		} else {
			Log.e("MOJIBAKE",
					"getCorrectable(): There are no previously saved flag!");
		}
		return correctable;
	}

	public void setItemData(int itemType, byte[] data) {
		itemData.set(itemType, data);
	}

	// computes the correctable flag of an item once and caches it
	public boolean computeCorrectable(int itemType, byte[] data) {
		boolean correctable = false;

		// A cached flag wins, and the data argument is then ignored.
		if (correctableFlags[itemType] != null) {
			correctable = correctableFlags[itemType];
		} else if (data != null) {
			// Item 4 text containing a parenthesized number such as "(12)" is not correctable;
			// otherwise an item is correctable when its bytes are non-empty.
			if (itemType == 4 && data != null) {
				String strData = new String(data);
				Pattern pattern = Pattern.compile("\\(\\d+\\)");
				Matcher matcher = pattern.matcher(strData);

				// item 4 is not correctable when it matches the regular
				// expression "\\(\\d+\\)"
				if (matcher.find()) {
					correctable = false;
				} else {
					correctable = !(data == null || new String(data).equals(""));
				}
			} else {
				correctable = !(data == null || new String(data).equals(""));
			}

			correctableFlags[itemType] = correctable;
		} else {
			// Null data with no cached flag returns false without caching, so a later call with
			// bytes can still decide.
			Log.e("MOJIBAKE",
					"getCorrectable(): The input don't contain tag info and there are no previously saved flag!");
		}

		return correctable;
	}

	public boolean isAllEmpty(boolean isFileTag) {
		return (itemData.get(0) == null && itemData.get(1) == null
				&& itemData.get(2) == null && itemData.get(3) == null
				&& itemData.get(4) == null && itemData.get(5) == null);
	}
}
