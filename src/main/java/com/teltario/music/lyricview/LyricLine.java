/*
 * Holds one lyric line: its text, its time in milliseconds, and a wrapped-row count and cumulative
 * row offset that LyricLineList fills in later. parseLyrics splits the text on newlines. For timed
 * lyrics it strips a leading bracketed eight-character tag such as "[01:02.50]", and parseTime
 * turns that tag into milliseconds. compareTo orders lines by time.
 */
package com.teltario.music.lyricview;

import java.util.ArrayList;
import java.util.List;

public final class LyricLine implements Comparable<Object> {
    public String content;
    public int lineCount;
    public int offset;
    public String timeTag;
    public long time;

    public LyricLine() {
    }

    public LyricLine(String timeTag, long time, String content, int lineCount, int offset) {
        this.timeTag = timeTag;
        this.time = time;
        this.content = content;
        // Row count and offset always start at zero here; LyricLineList.setLineHeights fills them
        // in later.
        this.lineCount = 0;
        this.offset = 0;
    }

    private static long parseTime(String timeStr) {
        long timeValue = 0L;

        if (timeStr == null || timeStr.equals("")) {
            return timeValue;
        }

        try {
            // Treating "." like ":" splits "01:02.50" into minutes, seconds and hundredths:
            // 1*60000 + 2*1000 + 50*10 = 62500 ms.
            timeStr = timeStr.replace('.', ':');
            String[] timeTags = timeStr.split(":");

            // With fewer than three parts, such as an empty tag, the time stays 0.
            if (timeTags.length > 2) {
                timeValue = Integer.valueOf(timeTags[0]) * 60 * 1000 +
                        Integer.valueOf(timeTags[1]) * 1000 +
                        Integer.valueOf(timeTags[2]) * 10;
            }
        } catch (IndexOutOfBoundsException ex) {
        }

        return timeValue;
    }

    public static List<LyricLine> parseLyrics(String lyricText, boolean hasTimeTag) {
        if (lyricText == null || lyricText.equals("")) {
            return null;
        }

        List<LyricLine> lyricLines = null;
        try {
            String[] temp = lyricText.split("\n");
            lyricLines = new ArrayList<LyricLine>();
            int size = temp.length;
            if (hasTimeTag) {
                String timeTag;
                for (int i = 0; i < size; i++) {
                    timeTag = "";
                    // The tag must start the line and close at index 9. So "[01:02.50]text" yields
                    // tag "01:02.50" and content "text", while other lines keep their whole text
                    // and get time 0.
                    if (temp[i].indexOf("[") == 0 && temp[i].indexOf("]") == 9) {
                        timeTag = temp[i].substring(1, 9);
                        temp[i] = temp[i].substring(10);
                    }

                    LyricLine lyricLine = new LyricLine(timeTag, parseTime(timeTag), temp[i], 0, 0);
                    lyricLines.add(lyricLine);
                }
            } else {
                // Untimed lyrics give every line time 0.
                for (int i = 0; i < size; i++) {
                    LyricLine lyricLine = new LyricLine("00:00.00", parseTime("00:00.00"),
                            temp[i], 0, 0);
                    lyricLines.add(lyricLine);
                }
            }
        } catch (Exception e) {
            // Any exception during parsing makes the whole result null, the same as empty input.
            return null;
        }
        return lyricLines;
    }

    @Override
    public int compareTo(Object rhs) {
        LyricLine row = (LyricLine) rhs;
        // Earlier lines compare lower, because the time difference is negative.
        return (int) (this.time - row.time);
    }
}
