/*
 * Checks that a lyric scroll view, assembled by hand around the two child views it looks up by id,
 * marks the line whose start time was most recently reached by the playback position, including a
 * position exactly on a line's time.
 */
package com.teltario.music.lyricview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricScrollViewTest {

    @Test
    public void highlightsTheLineForThePosition() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The view is not inflated from a layout here, so its content tree is built below: a
        // linear layout holding a text view and a frame layout under the two ids the view is
        // given.
        LyricScrollView view = new LyricScrollView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        TextView text = new TextView(activity);
        text.setId(R.id.full_lyric_text);
        FrameLayout lines = new FrameLayout(activity);
        lines.setId(R.id.lyric_line_container);
        content.addView(text);
        content.addView(lines);
        view.addView(content);
        // A fixed height is set before the lyrics arrive, since the view is never attached to the
        // activity and measured in this test.
        view.setViewHeight(800);

        // The parsed times are 1000, 5000 and 9000 ms; 6000 falls between the second and third, so
        // "two" is expected.
        view.setLyrics(LyricLine.parseLyrics("[00:01.00]one\n[00:05.00]two\n[00:09.00]three", true));
        view.updateHighlight(6000);
        assertEquals("two", view.mLineList.getContent(view.mCurrentLine));
        view.updateHighlight(9500);
        assertEquals("three", view.mLineList.getContent(view.mCurrentLine));
        // Exactly on a line's time, that line.
        view.updateHighlight(1000);
        assertEquals("one", view.mLineList.getContent(view.mCurrentLine));
        // 9000 equals the last line's time; a position past the last line, as with 9500 above,
        // also stays on it.
        view.updateHighlight(9000);
        assertEquals("three", view.mLineList.getContent(view.mCurrentLine));
    }
}
