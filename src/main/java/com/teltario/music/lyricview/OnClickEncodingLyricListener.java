/*
 * Callback contract that hands an encoding and a lyric name to an implementer.
 */
package com.teltario.music.lyricview;

/**
 * Lyric click listener
 */
public interface OnClickEncodingLyricListener {

    /**
     * Both values arrive as plain strings.
     */
    public void onClickEncodingLyric(String encoding, String lyricName);
}
