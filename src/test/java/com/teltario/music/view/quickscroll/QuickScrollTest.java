/*
 * Lays a QuickScroll over a 100-row ListView in a FrameLayout and checks two touches. A down near
 * the left edge should not be handled. A tap at the right edge halfway down should ask the
 * listener once for the section of row 50 and scroll the list so that row 50 is the first one
 * visible.
 */
package com.teltario.music.view.quickscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickScrollTest {

    @Test
    public void draggingTheEdgeJumpsTheListAndAsksForTheSection() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(activity);
        ListView list = new ListView(activity);
        String[] rows = new String[100];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        QuickScroll quickScroll = new QuickScroll(activity);
        frame.addView(list);
        frame.addView(quickScroll);
        final List<Integer> asked = new ArrayList<Integer>();
        // The listener records each position it is asked for and names every section S.
        quickScroll.init(3, list, new QuickScrollListener() {
            public String getSectionName(int position) {
                asked.add(position);
                return "S";
            }
        }, 1);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // x=5 is far from the right edge, so onTouchEvent is expected to return false there.
        assertFalse(quickScroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 10, 0)));
        // Halfway down the view's height corresponds to row 50 of 100, as the assertions below
        // expect.
        quickScroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, quickScroll.getWidth() - 5, quickScroll.getHeight() / 2f, 0));
        quickScroll.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, quickScroll.getWidth() - 5, quickScroll.getHeight() / 2f, 0));
        // Idling runs whatever the tap posted before the list position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[50]", asked.toString());
        assertEquals(50, list.getFirstVisiblePosition());
    }
}
