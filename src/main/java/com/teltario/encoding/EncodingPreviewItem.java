/*
 * Holds one encoding candidate for the preview list: a display label, an encoding name, up to six
 * decoded tag strings indexed by item type, and a lyrics sample. Raw tag bytes are decoded with
 * either the given encoding or the stored one, and U+FFFE characters are stripped before anything
 * is stored. Null input is stored as an empty string, but a slot that was never set still returns
 * null from getItem.
 */
package com.teltario.encoding;

import java.io.UnsupportedEncodingException;

public class EncodingPreviewItem {
    private String mText = null;
    private String mEncoding = null;
    private String mLyricsSample = null;
    /**
     * Indexed by the type constants 0..5. Any index of 6 or more, including ALL (0x10000), throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] item = new String[6];
    private int itemType = 0;

    /**
     * mText is a showed string on the preview item list. Just like other
     * default item for showing tag info. can contain on the preview list.
     * 
     * mEncoding is a string to present the encoding of showed tag info.
     * 
     */
    public EncodingPreviewItem(String text, String encoding) {
        mText = text;
        mEncoding = encoding;
    }

    public void setItem(int itemType, byte[] item) throws UnsupportedEncodingException {
        // Decodes with mEncoding as it is now, so call setEncoding first if these bytes need a
        // different charset.
        this.setItem(itemType, item, mEncoding);
    }

    public void setItem(int itemType, byte[] inputItem, String encoding)
            throws UnsupportedEncodingException {
        if (inputItem != null) {
            // new String throws UnsupportedEncodingException when the encoding is not a known
            // charset name, and the slot is then left unchanged.
            item[itemType] = filterOutSpecialChar(new String(inputItem, encoding));
        } else {
            item[itemType] = "";
        }
    }

    public void setLyricsSample(String lyricsSample) {
        if (lyricsSample != null) {
            mLyricsSample = filterOutSpecialChar(lyricsSample);
        } else {
            mLyricsSample = "";
        }
    }

    public void setItemType(int type) {
        this.itemType = type;
    }

    public String getLyricsSample() {
        return mLyricsSample;
    }

    public String getItem(int inputType) {
        return item[inputType];
    }

    public String getEncoding() {
        return mEncoding;
    }

    public int getItemType() {
        return itemType;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return (mText == null) ? "" : mText;
    }

    private static String filterOutSpecialChar(String input) {
        StringBuilder sb = new StringBuilder(input);
        int size = input.length();

        for (int i = 0; i < size; i++) {
            if (sb.charAt(i) == '\uFFFE') {
                sb.deleteCharAt(i);
                size = sb.length();
                i--;
            }
        }

        return sb.toString();
    }
}
