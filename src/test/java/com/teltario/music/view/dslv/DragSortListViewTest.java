/*
 * Builds a DragSortListView whose drag starts on touch-down and whose drop animation takes no
 * time, then shows four rows. It drags the first row from its middle down to the middle of the
 * third row. The drop listener should then receive exactly one drop, from 0 to 2. The touch helper
 * advances the looper 20 ms before each event and gives each event screen coordinates, then shifts
 * it back to view coordinates.
 */
package com.teltario.music.view.dslv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.teltario.music.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    @Test
    public void draggingARowDownCallsTheDropListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DragSortListView list = new DragSortListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.drag_enabled, "true")
                .addAttribute(R.attr.drag_start_mode, "onDown")
                // The drop animation reposts itself without delay; under the paused looper it would never end.
                .addAttribute(R.attr.drop_animation_duration, "0")
                .build());
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>(java.util.Arrays.asList("a", "b", "c", "d"))));
        final List<String> drops = new ArrayList<String>();
        list.setDropListener(new DropListener() {
            public void drop(int from, int to) {
                drops.add(from + "->" + to);
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.getChildAt(0);
        int x = first.getWidth() / 2;
        int rowHeight = first.getHeight();
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, rowHeight / 2);
        // With row height h, moves run from h/2 to 5h/2 in steps of h/4; h=48 gives nine moves:
        // 24, 36, … 120.
        for (int y = rowHeight / 2; y <= rowHeight * 5 / 2; y += rowHeight / 4) {
            touch(list, down, MotionEvent.ACTION_MOVE, x, y);
        }
        // 5h/2 is the middle of row 2, hence the expected 0->2.
        touch(list, down, MotionEvent.ACTION_UP, x, rowHeight * 5 / 2);
        // A second of looper time lets the posted drop handling finish before the listener's
        // record is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[0->2]", drops.toString());
    }

    private static void touch(View view, long down, int action, int x, int y) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Screen coordinates, as the window hands them on: the drag handle is found by raw position.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + location[0], y + location[1], 0);
        // offsetLocation shifts only the event's local x and y, so the raw values keep the screen
        // position while the view sees its own coordinates.
        event.offsetLocation(-location[0], -location[1]);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
