/*
 * Orders LyricLine objects by ascending time, so untimed lines (time -1) sort ahead of any line
 * timed at zero or later. Equal times compare as 0, and the stable Collections.sort keeps their
 * input order.
 */
package com.teltario.id3editer.id3common;

import java.util.Comparator;

final class LyricLineComparator implements Comparator {

    final LyricsLoader owner;

    public LyricLineComparator(LyricsLoader loader) {
        owner = loader;
    }

    @Override
    public final int compare(Object arg1, Object arg2) {
        LyricLine line1 = (LyricLine) arg1;
        LyricLine line2 = (LyricLine) arg2;
        if (line1.getTime() < line2.getTime()) {
            return -1;
        } else if (line1.getTime() > line2.getTime()) {
            return 1;
        } else {
            return 0;
        }
    }
}
