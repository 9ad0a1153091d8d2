/*
 * Drives the local search screen under Robolectric. Each test scans the test library into a
 * temporary folder, starts the playback host, builds the main activity, presses SEARCH and builds
 * QueryLocalActivity from the intent that key started. The type helper reaches the private
 * searchView by reflection and sets its text, and shown builds each row through the adapter, so
 * results are checked as the list would render them. The static service handle is cleared after
 * every test.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltario.music.host.Host;
import com.teltario.music.ui.ArtistAlbumActivity;
import com.teltario.music.ui.QueryLocalActivity;
import com.teltario.music.util.TrackActions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** Local search (ui.QueryLocalActivity), opened with the SEARCH key from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unbind() {
        // Cleared so a service handle set during one test's playback is not seen by the next test.
        TrackActions.sService = null;
    }

    private QueryLocalActivity open() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        FrameTest.idle();
        main.onKeyUp(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        // Robolectric records started activities instead of launching them, so the search screen
        // is built from the recorded intent with whatever extras the main screen put on it.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(QueryLocalActivity.class.getName(), search.getComponent().getClassName());
        QueryLocalActivity query = Robolectric.buildActivity(QueryLocalActivity.class, search).setup().get();
        FrameTest.idle();
        return query;
    }

    /** Types into the search field that the screen's menu made. */
    private static void type(QueryLocalActivity query, String text) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, which fails the
        // calling test.
        Field field = QueryLocalActivity.class.getDeclaredField("searchView");
        field.setAccessible(true);
        SearchView searchView = (SearchView) field.get(query);
        // The false argument sets the text without submitting, so only the text-change path runs.
        searchView.setQuery(text, false);
        FrameTest.idle();
    }

    /** The text each row shows. */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are made fresh by the adapter with no convert view, so rows the list has not
            // laid out are still read.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.text1)).getText().toString());
        }
        return texts;
    }

    @Test
    public void searchListsTheSectionsAndATitlePlays() throws Exception {
        QueryLocalActivity query = open();
        ListView list = (ListView) query.findViewById(R.id.listview);
        // One letter matches names in several sections; the expected order puts artists, composers
        // and albums before titles.
        type(query, "o");
        // Artist Bob, composer Cole, album Second, then the titles One and Two.
        assertEquals(Arrays.asList("Bob", "Cole", "Second", "One", "Two"), shown(list));

        // Position 0 is the artist row, which opens the artist screen with the name as an extra
        // instead of playing.
        list.performItemClick(null, 0, 0);
        Intent artist = shadowOf(query).getNextStartedActivity();
        assertEquals(ArtistAlbumActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Bob", artist.getStringExtra("artist_name"));

        // The title row's menu button opens the row popup; its first entry queues the track.
        View two = list.getAdapter().getView(4, null, list);
        two.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(3, popup.getMenu().size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        FrameTest.idle();
        assertEquals(1, TrackActions.getQueue().length);

        // Position 4 is the title Two; clicking a title plays it and closes the search screen.
        list.performItemClick(null, 4, 4);
        FrameTest.idle();
        assertEquals("Two", TrackActions.getCurrentSource().mTitle);
        assertEquals(true, query.isFinishing());
    }

    @Test
    public void anEmptyQueryShowsNothing() throws Exception {
        QueryLocalActivity query = open();
        ListView list = (ListView) query.findViewById(R.id.listview);
        // The query is made non-empty first, so clearing it below is a real change away from shown
        // results.
        type(query, "Ann");
        assertEquals(Arrays.asList("Ann"), shown(list));
        type(query, "");
        assertEquals(0, list.getCount());
        // The empty-state text also stays blank, so an empty query shows neither results nor a
        // no-match message.
        assertEquals("", ((TextView) query.findViewById(R.id.empty_text)).getText().toString());
    }
}
