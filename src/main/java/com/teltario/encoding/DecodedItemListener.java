package com.teltario.encoding;

/**
 * The listener interface for processing decoded candidate strings, such as
 * presenting them in a dialog box.
 */
public interface DecodedItemListener {
	/**
	 * Notifies of an alternative choice <code>item</code> decoded.
	 * 
	 * @param item
	 *        the item that has been decoded successfully
	 */
	void onItemDecoded(DecodedText item);
}
