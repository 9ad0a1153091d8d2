/*
 * Checks two text helpers: LyricLine.parseLyrics on timed lyric text, and
 * MusicStringUtils.formatElapsedTime on counts of seconds.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.teltario.music.lyricview.LyricLine;
import com.teltario.music.util.MusicStringUtils;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricsAndTextTest {
    @Test
    public void parsesTimedLrcLines() {
        // [mm:ss.xx] stamps become milliseconds: 00:01.50 gives 1500 and 01:02.00 gives 62000. A
        // line without a stamp still yields an entry with its text, and empty input yields null
        // rather than an empty list.
        List<LyricLine> lines = LyricLine.parseLyrics("[00:01.50]first\n[01:02.00]second\nplain", true);
        assertEquals(3, lines.size());
        assertEquals("first", lines.get(0).content);
        assertEquals(1500, lines.get(0).time);
        assertEquals(62000, lines.get(1).time);
        assertEquals("plain", lines.get(2).content);
        assertNull(LyricLine.parseLyrics("", true));
    }

    @Test
    public void formatsDurationsShortAndLong() {
        Context context = RuntimeEnvironment.getApplication();
        // Input is in seconds: 185 is 3 minutes 5 seconds; 3725 passes one hour and so gains an
        // hour field.
        assertEquals("3:05", MusicStringUtils.formatElapsedTime(context, 185));
        assertEquals("1:02:05", MusicStringUtils.formatElapsedTime(context, 3725));
    }
}
