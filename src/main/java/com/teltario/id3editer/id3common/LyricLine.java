/*
 * Mutable record of one lyric line: its text, the raw time tag it came from, and its time in
 * milliseconds.
 */
package com.teltario.id3editer.id3common;

public final class LyricLine {

    private String tag;
    private String text;
    private int time;
    private int offset;
    final LyricsLoader owner;

    LyricLine(LyricsLoader loader) {
        owner = loader;
        text = "";
        tag = "";
        offset = -1;
        // A time of -1 marks an untimed line, which hasTimedLines and the time ordering both rely
        // on.
        time = -1;
    }

    public final void setText(String str) {
        text = str;
    }

    public final void setTag(String str) {
        tag = str;
    }

    public final void setTime(int n) {
        time = n;
    }

    public final String getText() {
        return text;
    }

    public final int getTime() {
        return time;
    }

    public final String getTag() {
        return tag;
    }

}
