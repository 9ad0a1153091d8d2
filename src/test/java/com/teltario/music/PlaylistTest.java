/*
 * Robolectric tests of playlists on the songs TestLibrary writes: creating one from a track's
 * menu, adding an album, the drawer's playlist page, name checks in CreatePlaylist and
 * RenamePlaylist, syncing with MediaStore playlists, the editor, the add-songs picker and
 * deletion. scan() writes the songs, gets the MusicDatabase and calls Host.startPlaybackService();
 * unbind() clears TrackActions.sService after each test. Helpers build playlists straight in the
 * database with songPlaylist and read them back with titles, through PlaylistLoader, or
 * playlistNames, through queryPlaylists, so a test drives a screen or dialog and then compares
 * what was stored. Dialog helpers find their views through the latest AlertDialog's custom view.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.teltario.music.host.Host;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.ui.PlayListContentActivity;
import com.teltario.music.ui.edit.PlayListEditActivity;
import com.teltario.music.ui.fragments.AlbumDetailFragment;
import com.teltario.music.ui.fragments.PlayListFragment;
import com.teltario.music.view.drawer.CloudMenuItem;
import com.teltario.music.ui.pick.PickLocalActivity;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.dslv.DragSortListView;
import org.junit.After;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.loader.PlaylistLoader;
import com.teltario.music.ui.dialogs.CreatePlaylist;
import com.teltario.music.ui.dialogs.RenamePlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Playlists on the songs of TestLibrary: the name dialogs, the editor and the add-songs picker. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private Application app;
    private MusicDatabase database;

    @Before
    public void scan() throws Exception {
        TestLibrary.scan(music.getRoot());
        app = RuntimeEnvironment.getApplication();
        database = MusicDatabase.getInstance(app);
        Host.startPlaybackService();
    }

    @After
    public void unbind() {
        TrackActions.sService = null;
    }

    private static void idle() {
        FrameTest.idle();
    }

    /** The playlist's track titles in order, as the playlist screens load them. */
    private List<String> titles(long playlistId) {
        // Loads every playlist and returns the titles of the one with this id; null when none
        // matches, so an assertEquals against a list fails.
        for (Playlist playlist : (List<Playlist>) new PlaylistLoader(app).loadInBackground()) {
            if (playlist.playlistId == playlistId) {
                List<String> titles = new ArrayList<>();
                for (PlayListSource source : playlist.sources) {
                    titles.add(source.mTitle);
                }
                return titles;
            }
        }
        return null;
    }

    private AlbumContentActivity openAlbum(String name) {
        // The album id is looked up by name and passed as a string extra.
        Intent intent = new Intent().putExtra("album_id", String.valueOf(FrameTest.albumId(name)))
                .putExtra("album_name", name).putExtra("artist_name", "Ann");
        AlbumContentActivity screen = Robolectric.buildActivity(AlbumContentActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static Fragment page(FragmentActivity screen) {
        // The page fragment the screens place in their base content container.
        return screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container);
    }

    /** The rows of the add-to-playlist dialog now shown; row 0 is "new playlist". */
    private static ListView playlistChoice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds the playlist list as its first child.
        return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void clickRow(ListView list, int position) {
        // Builds the row's view from the adapter so the click has a view to pass, uses the
        // position as the id too, then idles.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Creates the playlist and adds, in the order of songs, every library track whose title
     * matches; unknown titles add nothing and a title shared by two tracks adds both. Tracks are
     * added to the database before they are linked to the playlist.
     */
    private long songPlaylist(String name, String... songs) {
        long id = database.createPlaylist(name);
        List<TrackSource> tracks = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, null);
        List<TrackSource> all = TrackSource.listFromCursor(cursor);
        cursor.close();
        for (String song : songs) {
            for (TrackSource track : all) {
                if (song.equals(track.mTitle)) {
                    tracks.add(track);
                }
            }
        }
        database.addTracks(tracks);
        database.addTracksToPlaylist(tracks, id);
        return id;
    }

    @Test
    public void aPlaylistCreatedFromATracksMenuHoldsTheTrack() {
        AlbumContentActivity screen = openAlbum("First");
        AlbumDetailFragment album = (AlbumDetailFragment) page(screen);
        // Opens the menu of row 1 of album First; item id 3 opens the add-to-playlist dialog,
        // whose row 0 starts a new playlist.
        album.showItemMenu(screen.findViewById(R.id.base_content_container), 1);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(3, 0);
        clickRow(playlistChoice(), 0);

        // The create screen is started for a result; the test builds it from that intent, enters
        // the name and feeds its result back to the album screen, which then adds the track.
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        CreatePlaylist dialog = Robolectric.buildActivity(CreatePlaylist.class, create.intent).setup().get();
        enterName(dialog, "Road");
        shadowOf(screen).receiveResult(create.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();

        // The new playlist's id comes from the result's playlist_id extra, -1 if absent, and it
        // must hold only Two.
        assertEquals(List.of("Two"), titles(shadowOf(dialog).getResultIntent().getLongExtra("playlist_id", -1)));
    }

    @Test
    public void anAlbumIsAddedToAnExistingPlaylist() {
        long road = songPlaylist("Road", "Three");
        AlbumContentActivity screen = openAlbum("First");
        // Option 4 on the album page opens the same choice dialog; row 1 is Road, and the album's
        // One and Two are appended after Three.
        page(screen).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(4));
        clickRow(playlistChoice(), 1);
        assertEquals(List.of("Three", "One", "Two"), titles(road));
    }

    /** Types the name into the shown dialog of the activity and presses its OK button. */
    private static void enterName(Activity activity, String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        findEdit(dialog).setText(name);
        // Clicks OK and then idles the main looper so the dialog's handling finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEdit(AlertDialog dialog) {
        return (EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    private List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = database.queryPlaylists();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("playlist_name")));
        }
        cursor.close();
        return names;
    }

    /** From the app's start: the drawer's playlist action shows the playlists, which open or are made. */
    @Test
    public void theDrawersPlaylistActionListsThePlaylistsThatOpenOrAreMade() throws Exception {
        songPlaylist("Road", "One");
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        idle();
        ListView drawer = (ListView) main.findViewById(R.id.BaseLayout_DrawerListView);
        // The drawer's last item, id 599, is the playlist action.
        int last = drawer.getCount() - 1;
        assertEquals(599, ((CloudMenuItem) drawer.getAdapter().getItem(last)).getId());
        drawer.performItemClick(null, last, last);
        idle();
        PlayListFragment playlists = (PlayListFragment) page(main);
        ListView list = (ListView) playlists.getView().findViewById(R.id.list_base);
        assertEquals(List.of("Road"), LibraryTest.rows(list));
        clickRow(list, 0);
        // Tapping Road starts its screen with the name in the playlist_name extra.
        assertEquals("Road", shadowOf(main).getNextStartedActivity().getStringExtra("playlist_name"));

        // The add action starts CreatePlaylist; after its result the main screen opens
        // PlayListContentActivity with the new playlist's id as a string extra.
        playlists.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.add_playlist));
        Intent create = shadowOf(main).getNextStartedActivity();
        CreatePlaylist dialog = Robolectric.buildActivity(CreatePlaylist.class, create).setup().get();
        enterName(dialog, "Night");
        shadowOf(main).receiveResult(create, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayListContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Night", database.getPlaylistName(Long.parseLong(open.getStringExtra("playlist_id"))));
    }

    @Test
    public void anEmptyNameIsRefused() {
        CreatePlaylist create = Robolectric.buildActivity(CreatePlaylist.class).setup().get();
        // A name of only spaces is refused: the dialog stays open and no playlist row exists.
        enterName(create, "  ");
        assertFalse(create.isFinishing());
        assertEquals(List.of(), playlistNames());
    }

    @Test
    public void renamingToAUsedNameShowsNameExistsAndKeepsTheOldName() {
        database.createPlaylist("Road");
        long id = database.createPlaylist("Home");
        RenamePlaylist rename = Robolectric.buildActivity(RenamePlaylist.class,
                new Intent(app, RenamePlaylist.class).putExtra("rename", id)).setup().get();
        // The rename dialog opens with the current name, Home.
        assertEquals("Home", findEdit(ShadowAlertDialog.getLatestAlertDialog()).getText().toString());
        // Road is already used, so the name-exists toast shows, the dialog stays open and the row
        // keeps Home.
        enterName(rename, "Road");
        assertEquals(app.getString(R.string.msg_name_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("Home", database.getPlaylistName(id));
    }

    @Test
    public void renamingAMediaLibraryPlaylistRenamesItThere() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        // A playlist made in the MediaStore; loading PlaylistLoader copies it into the app
        // database, so it becomes the first row.
        app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        new PlaylistLoader(app).loadInBackground();
        Cursor cursor = database.queryPlaylists();
        assertTrue(cursor.moveToFirst());
        long id = cursor.getLong(cursor.getColumnIndex("playlist_id"));
        cursor.close();

        RenamePlaylist rename = Robolectric.buildActivity(RenamePlaylist.class,
                new Intent(app, RenamePlaylist.class).putExtra("rename", id)).setup().get();
        // Renaming it must also rename the MediaStore entry, or the next load would bring Mix
        // back.
        enterName(rename, "Best");
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // The loader syncs the media library's names back; the new name stays.
        new PlaylistLoader(app).loadInBackground();
        assertEquals(List.of("Best"), playlistNames());
        assertTrue(MusicDatabase.existsInMediaStore(app, "Best"));
    }

    @Test
    public void theEditorSavesOrderRemovalAndNameOnDone() {
        // Mix holds One, Two, Three. Moving item 0 to 1 gives Two, One, Three, and clicking the
        // third row after the headers removes Three, leaving Two, One.
        long mix = songPlaylist("Mix", "One", "Two", "Three");
        Intent intent = new Intent().putExtra("playlist_id", String.valueOf(mix)).putExtra("playlist_name", "Mix");
        PlayListEditActivity editor = Robolectric.buildActivity(PlayListEditActivity.class, intent).setup().get();
        idle();
        DragSortListView list = (DragSortListView) editor.findViewById(R.id.listView2);
        list.moveItem(0, 1);
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        ((EditText) editor.findViewById(R.id.reorder_details)).setText("Best");
        // Done saves order, removal and the new name Best together, finishes with the name in the
        // result and broadcasts the playlistchanged action.
        shadowOf(editor).clickMenuItem(R.id.menu_item_done);
        idle();

        assertTrue(editor.isFinishing());
        assertEquals("Best", shadowOf(editor).getResultIntent().getStringExtra("playlist_name"));
        assertEquals(List.of("Two", "One"), titles(mix));
        assertEquals("Best", database.getPlaylistName(mix));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.teltario.music.playlistchanged".equals(sent.getAction())));
    }

    /** The playlist's add-songs picker, on its songs tab. */
    private PickLocalActivity pickSongsFor(long playlist) {
        Intent intent = new Intent().putExtra("playlist_id", String.valueOf(playlist)).putExtra("playlist_name", "Road");
        PlayListContentActivity screen = Robolectric.buildActivity(PlayListContentActivity.class, intent).setup().get();
        idle();
        // Option 45 on the playlist page starts the picker, which is then built from that intent.
        page(screen).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(45));
        PickLocalActivity picker = Robolectric.buildActivity(PickLocalActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // Navigation item 2 is the songs tab.
        picker.getActionBar().setSelectedNavigationItem(2);
        idle();
        return picker;
    }

    @Test
    public void thePickerAddsOnlyThePickedSongs() {
        long road = songPlaylist("Road", "Three");
        PickLocalActivity picker = pickSongsFor(road);
        // The first song row after the headers is picked; only it is appended after Three.
        ListView songs = (ListView) page2(picker).getView().findViewById(R.id.list_view);
        int first = songs.getHeaderViewsCount();
        String picked = ((TrackSource) songs.getItemAtPosition(first)).mTitle;
        clickRow(songs, first);
        shadowOf(picker).clickMenuItem(R.id.add_to_playlist);
        idle();

        assertTrue(picker.isFinishing());
        assertEquals(List.of("Three", picked), titles(road));
    }

    @Test
    public void ejectingACardUnpicksOnlyThatCardsSongs() throws Exception {
        // Two cards whose names share a prefix, sdcard1 and sdcard10, each with one song scanned
        // into the library.
        for (String card : new String[] {"sdcard1", "sdcard10"}) {
            File song = new File(music.getRoot(), card + "/" + card + ".mp3");
            TestLibrary.song(song);
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(song)));
        }
        PickLocalActivity picker = pickSongsFor(songPlaylist("Road", "Three"));
        ListView songs = (ListView) page2(picker).getView().findViewById(R.id.list_view);
        // Picks every song whose title starts with sdcard, walking from the last row up to the
        // first row after the headers.
        for (int row = songs.getCount() - 1; row >= songs.getHeaderViewsCount(); row--) {
            if (((TrackSource) songs.getItemAtPosition(row)).mTitle.startsWith("sdcard")) {
                clickRow(songs, row);
            }
        }
        // Ejecting sdcard1 must drop only its song, so of the 2 picked songs 1 remains, and the
        // songs tab shows Songs (1).
        picker.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File(music.getRoot(), "sdcard1"))));
        idle();
        // The decor view is drawn at 480 by 800 before the tab spinner's shown view is read.
        SettingsTest.draw(picker.getWindow().getDecorView(), 480, 800);
        Spinner tabs = SettingsTest.find(picker.getWindow().getDecorView(), Spinner.class).get(0);
        assertEquals("Songs (1)", ((TextView) tabs.getSelectedView().findViewById(R.id.menu_title)).getText().toString());
    }

    private static Fragment page2(FragmentActivity picker) {
        return picker.getSupportFragmentManager().findFragmentById(R.id.fragment_pick_content);
    }

    @Test
    public void aDeletedPlaylistLeavesTheMediaLibraryAndTheAddToPlaylistDialog() {
        // Mix is made in the MediaStore and copied by the loader, then Road is made locally; the
        // first row read back is Mix, the one opened.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        new PlaylistLoader(app).loadInBackground();
        songPlaylist("Road", "One");
        Cursor cursor = database.queryPlaylists();
        cursor.moveToFirst();
        long id = cursor.getLong(cursor.getColumnIndex("playlist_id"));
        cursor.close();

        Intent intent = new Intent().putExtra("playlist_id", String.valueOf(id)).putExtra("playlist_name", "Mix");
        PlayListContentActivity screen = Robolectric.buildActivity(PlayListContentActivity.class, intent).setup().get();
        idle();
        // Option 47 asks to delete the playlist; OK confirms it.
        page(screen).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(47));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Mix must be gone from the MediaStore, and the add-to-playlist dialog then shows 2 rows:
        // new playlist and Road.
        assertFalse(MusicDatabase.existsInMediaStore(app, "Mix"));
        AlbumContentActivity album = openAlbum("First");
        page(album).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(4));
        ListView choice = playlistChoice();
        assertEquals(2, choice.getCount());
        assertEquals("Road", ((java.util.Map<?, ?>) choice.getItemAtPosition(1)).get("playlist_name"));
    }
}
