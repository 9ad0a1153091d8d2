/*
 * Drives a SlidingUpPanelLayout holding two FrameLayouts with synthetic touches and follows the
 * second one's top. A drag from just inside its top edge up to y=20 should expand the panel to top
 * 0, and collapsePanel should return it to its first top. The listener should hear expanded, then
 * collapsed. The helpers advance the paused main looper between steps, and settle calls
 * computeScroll each frame so the panel's movement progresses.
 */
package com.teltario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingUpPanelLayoutTest {

    @Test
    public void draggingTheBarUpExpandsThePanelAndCollapsePanelClosesIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SlidingUpPanelLayout layout = new SlidingUpPanelLayout(activity);
        // The second child added is the view whose top the test follows as the panel.
        layout.addView(new FrameLayout(activity));
        FrameLayout panel = new FrameLayout(activity);
        layout.addView(panel);
        final List<String> events = new ArrayList<String>();
        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View p, float offset) {
            }

            public void onPanelCollapsed(View p) {
                events.add("collapsed");
            }

            public void onPanelExpanded(View p) {
                events.add("expanded");
            }

            public void onPanelAnchored(View p) {
                events.add("anchored");
            }
        });
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        int barTop = panel.getTop();
        // The collapsed panel must start well below the top to leave room for the upward drag.
        assertTrue(barTop > 200);
        assertFalse(layout.isExpanded());

        long down = SystemClock.uptimeMillis();
        // The down lands 10 pixels inside the bar's top edge.
        touch(layout, down, MotionEvent.ACTION_DOWN, barTop + 10);
        // Moves go up in 20-pixel steps while y stays above 20; for example, barTop 400 gives 400,
        // 380, … 40.
        for (int y = barTop; y > 20; y -= 20) {
            touch(layout, down, MotionEvent.ACTION_MOVE, y);
        }
        touch(layout, down, MotionEvent.ACTION_UP, 20);
        settle(layout);
        assertTrue(layout.isExpanded());
        assertEquals(0, panel.getTop());

        layout.collapsePanel();
        settle(layout);
        assertFalse(layout.isExpanded());
        assertEquals(barTop, panel.getTop());
        // Exactly two events are expected, in this order, and no anchored event.
        assertEquals("[expanded, collapsed]", events.toString());
    }

    private static void touch(SlidingUpPanelLayout layout, long down, int action, int y) {
        // Each event comes 10 ms of looper time after the previous one, so the gesture has a
        // finite speed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Every event shares the down time, so they form one gesture; x stays at 200.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 200, y, 0);
        layout.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void settle(SlidingUpPanelLayout layout) {
        // Runs 200 frames of 16 ms, about 3.2 seconds, calling computeScroll by hand as a drawing
        // pass would.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }
}
