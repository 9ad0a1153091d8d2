/*
 * Lays out a three-column HeaderGridView in an activity, with one 100-pixel header and four string
 * items. It then checks that the header fills a whole row of full grid width and sits above the
 * first item.
 */
package com.teltario.music.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderGridViewTest {

    @Test
    public void headerTakesAFullWidthRowAboveTheItems() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeaderGridView grid = new HeaderGridView(activity);
        grid.setNumColumns(3);
        TextView header = new TextView(activity);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        grid.addHeaderView(header);
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c", "d"}));
        activity.setContentView(grid);
        // Idling the main looper runs the pending layout pass, so the children get sizes and
        // positions before they are measured.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, grid.getHeaderViewCount());
        // 7 = the header padded to a full row of 3 cells, plus the 4 items.
        assertEquals(7, grid.getCount());
        View headerRow = grid.getChildAt(0);
        assertEquals(grid.getWidth(), headerRow.getWidth());
        assertEquals(100, headerRow.getHeight());
        // The first item's child index is 1 × 3 = 3, after the header cell and its two filler
        // cells.
        View firstItem = grid.getChildAt(grid.getHeaderViewCount() * grid.getNumColumns());
        assertEquals("a", ((TextView) firstItem).getText().toString());
        assertTrue(firstItem.getTop() >= headerRow.getBottom());
    }
}
