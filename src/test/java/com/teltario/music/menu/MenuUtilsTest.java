/*
 * Shows an icon menu as a popup options menu, finds the popup's list in the newest window, and
 * checks that tapping a row hands that item's id to the listener and closes the window. findList
 * searches the view tree depth first for the first ListView it meets.
 */
package com.teltario.music.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuUtilsTest {

    @Test
    public void optionsPopupListsTheItemsAndHandsOnTheChosenOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        IconMenu menu = new IconMenu();
        menu.add(45, R.string.ok);
        menu.add(46, R.string.cancel);
        // The listener records ids into this list, so one assertion checks both which item arrived
        // and that it arrived only once.
        final List<Integer> chosen = new ArrayList<Integer>();
        menu.setItemListener(new MenuItemSelectedListener() {
            public void onItemSelected(MenuItem item) {
                chosen.add(item.getItemId());
            }
        });

        MenuUtils.showOptionsMenu(activity, null, menu);
        // Idling the main looper lets the popup's window be added before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        int shown = windows.size();
        // The last window view in the list is taken to be the popup just shown.
        ListView list = findList(windows.get(shown - 1));
        assertEquals(2, list.getCount());
        assertEquals("Cancel", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

        // Row 1 is the second item added, id 46; the position and id arguments are both 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("[46]", chosen.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // One window fewer than after showing means the popup was dismissed after the choice.
        assertEquals(shown - 1, WindowManagerGlobal.getInstance().getWindowViews().size());
    }

    /**
     * Returns null when neither the view nor any descendant is a ListView; the caller would then
     * fail on the null.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
