package com.teltario.encoding;

import java.util.ArrayList;

public class TagByteInfo {
    public static final int TITLE = 0;
    public static final int ALBUM = 1;
    public static final int ARTIST = 2;
    public static final int GENRES = 3;
    public static final int COMPOSER = 4;
    public static final int LYRICS = 5;
    public static final int tagNum = 6;

    private ArrayList<byte[]> tag = new ArrayList<byte[]>(tagNum);
    public boolean[] correctable = new boolean[tagNum];

    public TagByteInfo() {
        int size = correctable.length;
        for (int i = 0; i < size; ++i) {
            tag.add(i, null);
            correctable[i] = false;
        }
    }

    public void setTag(int index, byte[] input) {
        tag.set(index, input);
    }

    public byte[] getTag(int index) {
        return tag.get(index);
    }

    public boolean isTagNull(int index) {
        return tag.get(index) == null;
    }

    // Method to verify the tag is totally null or not.
    public boolean isAllTagNull(boolean containLyrics) {
        boolean allNull = true;
        if (containLyrics) {
            allNull = tag.get(TITLE) == null && tag.get(ALBUM) == null
                    && tag.get(ARTIST) == null && tag.get(GENRES) == null
                    && tag.get(COMPOSER) == null && tag.get(LYRICS) == null;
        } else {
            allNull = tag.get(TITLE) == null && tag.get(ALBUM) == null
                    && tag.get(ARTIST) == null && tag.get(GENRES) == null && tag.get(COMPOSER) == null;
        }
        return allNull;
    }

    // If the input byte array contains all space byte, return true; otherwise,
    // return false.
    public static boolean checkAllSpaceByte(final byte[] input) {
        boolean allSpace = true;

        if (input != null) {
            int size = input.length;
            byte temp;
            for (int i = 0; i < size; ++i) {
                temp = input[i];
                if (temp != '\u0020' && temp != '\n' && temp != '\t' && temp != '\u0000') {
                    allSpace = false;
                    break;
                }
            }
        }

        return allSpace;
    }
}
