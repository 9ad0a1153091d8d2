/*
 * Drives MusicMainActivity and the content screens it starts over TestLibrary's three songs,
 * checking which fragment each drawer position or tab shows and which names each page lists.
 * launch builds the activity with a drawer-position extra and idles, page returns the fragment in
 * the main content container, and rows reads each row's name by reflection. Because rows works
 * that way, one helper covers albums, artists, genres, composers, folders and tracks. Most tests
 * scan the library and start the playback service before launching, and unbind clears the static
 * service field afterwards.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.host.Host;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.ui.fragments.RecentSongsFragment;
import com.teltario.music.ui.fragments.AlbumListFragment;
import com.teltario.music.ui.fragments.ArtistFragment;
import com.teltario.music.ui.fragments.ComposerListFragment;
import com.teltario.music.ui.fragments.FolderListFragment;
import com.teltario.music.ui.fragments.GenreListFragment;
import com.teltario.music.ui.fragments.MediaListFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's library pages on TestLibrary's three songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unbind() {
        // sService is static, so without this reset the next test would start with the previous
        // test's service still set.
        TrackActions.sService = null;
    }

    private MusicMainActivity launch(int drawerPosition) {
        Intent intent = new Intent().putExtra("drawer_selected_pos", drawerPosition);
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class, intent).setup().get();
        // Idles before returning, so callers read the page only after queued main-thread work has
        // run.
        FrameTest.idle();
        return main;
    }

    private static Fragment page(MusicMainActivity main) {
        // Only the fragment in base_content_container is returned; drawer choices and tabs replace
        // the fragment in that container.
        return main.getSupportFragmentManager().findFragmentById(R.id.base_content_container);
    }

    /** The names of a page's rows, past its header rows. */
    static List<String> rows(AbsListView list) throws Exception {
        List<String> names = new ArrayList<String>();
        // Only a ListView has header rows; any other AbsListView starts at position 0. For
        // example, a ListView with one header and a count of 4 yields the names at positions 1 to
        // 3.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        for (int i = headers; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // getField finds only public fields, inherited ones included. The first name present
            // wins, so an item with both mTitle and name reports mTitle. An item with none of
            // these fields adds nothing, leaving the result shorter than the row count, and a null
            // field is added as the text null.
            for (String field : new String[] {"mTitle", "name", "path", "sortTitle"}) {
                try {
                    Field f = item.getClass().getField(field);
                    names.add(String.valueOf(f.get(item)));
                    break;
                } catch (NoSuchFieldException e) {
                }
            }
        }
        return names;
    }

    private static List<String> pageRows(MusicMainActivity main, int listId) throws Exception {
        // The list id differs from page to page (list_view, grid_view, base_listview,
        // fragment_listview), so the caller passes the one its page uses.
        return rows((AbsListView) page(main).getView().findViewById(listId));
    }

    @Test
    public void eachDrawerEntryAndLocalTabShowsItsPage() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = launch(-1);
        // Entry 101 opens the local tabs on the songs tab.
        assertTrue(page(main) instanceof MediaListFragment);
        assertEquals(Arrays.asList("One", "Three", "Two"), pageRows(main, R.id.list_view));

        // Tab indexes as the assertions show them: 0 albums, 1 artists, 3 genres, 4 composers, 5
        // folders.
        main.onNavigationItemSelected(0, 0);
        FrameTest.idle();
        assertEquals(Arrays.asList("First", "Second"), pageRows(main, R.id.list_view));
        main.onNavigationItemSelected(1, 1);
        FrameTest.idle();
        assertEquals(Arrays.asList("Ann", "Bob"), pageRows(main, R.id.grid_view));
        main.onNavigationItemSelected(3, 3);
        FrameTest.idle();
        assertEquals(Arrays.asList("<unknown>", "Jazz", "Rock"), pageRows(main, R.id.list_view));
        main.onNavigationItemSelected(4, 4);
        FrameTest.idle();
        assertEquals(Arrays.asList("<unknown>", "Cole"), pageRows(main, R.id.base_listview));
        main.onNavigationItemSelected(5, 5);
        FrameTest.idle();
        assertEquals(Arrays.asList("First", "Second"), pageRows(main, R.id.fragment_listview));

        // Drawer rows: 100 header, 101, 200 header, 201 albums, 202 artists, 203 folders, 204 recent.
        main = launch(3);
        assertTrue(page(main) instanceof AlbumListFragment);
        assertEquals(Arrays.asList("First", "Second"), pageRows(main, R.id.list_view));
        main = launch(4);
        assertTrue(page(main) instanceof ArtistFragment);
        main = launch(5);
        assertTrue(page(main) instanceof FolderListFragment);
        main = launch(6);
        assertTrue(page(main) instanceof RecentSongsFragment);
        // The recent page lists Three, Two, One, the same order SongLoader returns.
        assertEquals(Arrays.asList("Three", "Two", "One"), pageRows(main, R.id.list_view));
        // On the main screen a drawer entry switches the page in place.
        ((ListView) main.findViewById(R.id.BaseLayout_DrawerListView)).performItemClick(null, 4, 4);
        FrameTest.idle();
        assertTrue(page(main) instanceof ArtistFragment);
        assertTrue(!main.isFinishing());
        // Back from a drawer page returns to the local library.
        main.onBackPressed();
        FrameTest.idle();
        assertTrue(page(main) instanceof MediaListFragment);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void tappingAnAlbumOpensItsTracksAndTappingATrackPlaysIt() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = launch(3);
        AbsListView albums = (AbsListView) page(main).getView().findViewById(R.id.list_view);
        // Position 0 is album First, whose tracks are One and Two.
        albums.performItemClick(null, 0, 0);
        // Robolectric records a started activity without launching it, so the intent is taken from
        // the shadow and the screen is built by hand.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AlbumContentActivity.class.getName(), open.getComponent().getClassName());

        AlbumContentActivity album = Robolectric.buildActivity(AlbumContentActivity.class, open).setup().get();
        FrameTest.idle();
        ListView tracks = (ListView) album.findViewById(R.id.browse_view);
        assertEquals(Arrays.asList("One", "Two"), rows(tracks));
        // rows skipped the header rows and still found two tracks, and the assertion expects Two
        // to play, so position 2 is Two behind one header row; a queue length of 2 means the whole
        // album was queued.
        tracks.performItemClick(null, 2, 2);
        FrameTest.idle();
        assertEquals("Two", TrackActions.getCurrentSource().mTitle);
        assertEquals(2, TrackActions.getQueue().length);
    }

    @Test
    public void aTrackListHeadersRepeatButtonCyclesTheModeAndShowsIt() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        // Tab 0's first row is album First, so the started screen is an AlbumContentActivity.
        android.app.Activity album = openFirstRow(launch(-1), 0, R.id.list_view);
        assertTrue(album instanceof AlbumContentActivity);
        ImageButton repeat = (ImageButton) album.findViewById(R.id.playCurrent);
        TextView label = (TextView) album.findViewById(R.id.track_play_all);
        // Parallel arrays: the i-th click should give mode modes[i], drawn with icons[i] and
        // labelled labels[i], which fixes the cycle as all, one, off.
        int[] modes = {2, 1, 0};
        int[] icons = {R.drawable.repeat_all, R.drawable.repeat_one, R.drawable.repeat_off};
        String[] labels = {"Repeat all", "Repeat one", "Repeat off"};
        for (int i = 0; i < modes.length; i++) {
            // Clearing the shared click time keeps the debounce check from ignoring clicks that
            // come close together.
            MediaPlaybackService.lastClickTime = 0;
            repeat.performClick();
            // Renders the window once, so the icon and label are read as they are drawn after the
            // mode change.
            SettingsTest.draw(album.getWindow().getDecorView(), 480, 800);
            assertEquals(modes[i], TrackActions.getRepeatMode());
            // getCreatedFromResId identifies which drawable resource the button now holds.
            assertEquals(icons[i], shadowOf(repeat.getDrawable()).getCreatedFromResId());
            assertEquals(labels[i], label.getText().toString());
        }
    }

    @Test
    public void songsSortOrderChangesTheOrder() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = launch(-1);
        SettingsTest.chooseFromOverflow(main, 50);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // The page reloads in the background; it shows the songs by artist once, with no second reload.
        List<String> rows = null;
        // Polls for up to 40 idles and stops as soon as the expected order appears; if it never
        // does, the assertion below reports the last rows read.
        for (int i = 0; i < 40 && !Arrays.asList("One", "Two", "Three").equals(rows); i++) {
            FrameTest.idle();
            rows = pageRows(main, R.id.list_view);
        }
        assertEquals(Arrays.asList("One", "Two", "Three"), rows);
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyView() throws Exception {
        // Host.start runs without a scan, so the library is empty and the page must show its empty
        // view with no rows.
        Host.start(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = launch(-1);
        assertEquals(View.VISIBLE, page(main).getView().findViewById(R.id.empty).getVisibility());
        assertEquals(0, pageRows(main, R.id.list_view).size());
    }

    /** Taps the first row of a local tab and opens the content screen it starts. */
    private android.app.Activity openFirstRow(MusicMainActivity main, int tab, int listId) throws Exception {
        // Switches the tab in place, then taps the first data row past any headers.
        main.onNavigationItemSelected(tab, tab);
        FrameTest.idle();
        AbsListView list = (AbsListView) page(main).getView().findViewById(listId);
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        list.performItemClick(null, headers, headers);
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent names the screen class, which is loaded by name and built with that
        // same intent, so this works for any content screen.
        android.app.Activity screen = Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(android.app.Activity.class), open)
                .setup().get();
        FrameTest.idle();
        return screen;
    }

    @Test
    public void eachListOpensItsContentScreen() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = launch(-1);
        // First rows and their expected contents: artist Ann lists album First, genre <unknown>
        // lists Two, composer <unknown> lists One and Two, and folder First lists One and Two.
        android.app.Activity artist = openFirstRow(main, 1, R.id.grid_view);
        assertEquals(Arrays.asList("First"), rows((AbsListView) artist.findViewById(R.id.list_view)));
        android.app.Activity genre = openFirstRow(main, 3, R.id.list_view);
        assertEquals(Arrays.asList("Two"), rows((AbsListView) genre.findViewById(R.id.fragment_listview)));
        android.app.Activity composer = openFirstRow(main, 4, R.id.base_listview);
        assertEquals(Arrays.asList("One", "Two"), rows((AbsListView) composer.findViewById(R.id.base_listview)));
        android.app.Activity folder = openFirstRow(main, 5, R.id.fragment_listview);
        assertEquals(Arrays.asList("One", "Two"), rows((AbsListView) folder.findViewById(R.id.browse_view)));
    }

    @Test
    public void aSongRowsPopupPlaysItNextAndSharesIt() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        MusicMainActivity main = launch(-1);
        MediaListFragment songs = (MediaListFragment) page(main);
        // Songs by title: One, Three, Two; Two plays.
        TrackActions.playTracks(main, songs.adapter.snapshotItems(), 2, false);
        FrameTest.idle();

        // Row 0 is One. Menu item 1 is expected to add One after the playing track; Two is last in
        // the queue, so One lands at the end.
        songs.showItemMenu(main.findViewById(R.id.list_view), 0);
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(1));
        FrameTest.idle();
        List<String> queue = new ArrayList<String>();
        // Reads the queue as it stands after the menu action.
        for (com.teltario.music.model.source.TrackSource track : TrackActions.getPlayQueue(main)) {
            queue.add(track.mTitle);
        }
        assertEquals(Arrays.asList("One", "Three", "Two", "One"), queue);

        // Row 1 is Three; menu item 20 is expected to start a chooser that wraps an ACTION_SEND
        // intent.
        songs.showItemMenu(main.findViewById(R.id.list_view), 1);
        popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(20));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
