/*
 * Checks that hiding a folder on the folder-hiding screen takes that folder's songs out of what
 * LocalSongLoader returns, and that tapping the same row a second time brings them back.
 * toggleSecond drives the screen from opening to saving, and songs reads the loader after each
 * toggle. The test therefore relies on each save being in effect before the next load runs.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.model.Category;
import com.teltario.music.model.Track;
import com.teltario.music.ui.HideFoldersActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Hidden folders on the songs of TestLibrary: First holds One and Two, Second holds Three. */
@RunWith(RobolectricTestRunner.class)
public class HideFoldersTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Runs the loader on the test thread through loadInBackground, so the titles reflect whatever
     * folder setting the last save left.
     */
    private List<String> songs() {
        List<String> titles = new ArrayList<String>();
        for (Track track : (List<Track>) new LocalSongLoader(RuntimeEnvironment.getApplication()).loadInBackground()) {
            titles.add(track.mTitle);
        }
        return titles;
    }

    /** Opens the screen, taps the row of the folder Second and saves. */
    private void toggleSecond() {
        HideFoldersActivity activity = Robolectric.setupActivity(HideFoldersActivity.class);
        // Drains the main looper so the folder rows are loaded before the list is read; without it
        // the loop below could find no rows to tap.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity screen = shadowOf(activity);
        // The save item is absent until a row changes, so this asserts the screen starts
        // unmodified.
        assertNull(screen.getOptionsMenu().findItem(R.id.save));
        ListView list = (ListView) activity.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Category) list.getItemAtPosition(i)).sortTitle.equals("Second")) {
                // Clicks only the row whose sortTitle is Second; if no such row exists the save
                // item stays absent and the assertion after the next idle fails.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getOptionsMenu().findItem(R.id.save));
        screen.clickMenuItem(R.id.save);
        // RESULT_OK shows that the save action ran and closed the screen with a result.
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
    }

    @Test
    public void hidingAFolderTakesItsSongsOffTheSongsListAndShowingItBringsThemBack() throws Exception {
        TestLibrary.scan(music.getRoot());
        toggleSecond();
        // With Second hidden only First's two songs remain; the second toggle must restore all
        // three.
        assertEquals(List.of("One", "Two"), songs());
        toggleSecond();
        assertEquals(3, songs().size());
    }
}
