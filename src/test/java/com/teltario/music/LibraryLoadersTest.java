/*
 * Exercises the library loaders and MusicDatabase against the three-song library that
 * TestLibrary.scan writes into a fresh temporary folder before each test. Each loader is run
 * through loadInBackground on the test thread, so its result is read synchronously and compared by
 * titles or names. Some tests first change state and then check that a loader or the database
 * reflects it: a sort preference, favourites and play counts, a MediaStore playlist, or a database
 * file in an older schema.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.loader.AlbumLoader;
import com.teltario.music.loader.ArtistLoader;
import com.teltario.music.loader.ComposerLoader;
import com.teltario.music.loader.FavoriteLoader;
import com.teltario.music.loader.FolderLoader;
import com.teltario.music.loader.GenreLoader;
import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.loader.MostPlayedLoader;
import com.teltario.music.loader.PlaylistLoader;
import com.teltario.music.loader.SongLoader;
import com.teltario.music.model.Album;
import com.teltario.music.model.Artist;
import com.teltario.music.model.Category;
import com.teltario.music.model.TrackCollection;
import com.teltario.music.model.Folder;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's loaders and MusicDatabase on a scanned folder of three songs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private Application app;

    /**
     * Runs before every test, so each one starts from a freshly scanned library.
     */
    @Before
    public void scan() throws Exception {
        TestLibrary.scan(music.getRoot());
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Accepts either kind of loader output: Track rows from the song loaders or TrackSource rows
     * from the favourite, most-played and playlist loaders. It reads mTitle from whichever type
     * each element has; any other element type fails the cast, and a null list fails on iteration.
     */
    private static List<String> titles(Object tracks) {
        List<String> titles = new ArrayList<String>();
        for (Object track : (List<?>) tracks) {
            titles.add(track instanceof Track ? ((Track) track).mTitle : ((TrackSource) track).mTitle);
        }
        return titles;
    }

    @Test
    public void songsComeInTheChosenOrderAndRecentlyAddedNewestFirst() {
        // Default order is by title, so One, Three, Two.
        assertEquals(List.of("One", "Three", "Two"), titles(new LocalSongLoader(app).loadInBackground()));
        // commit writes the preference synchronously, so the next loader instance reads the new
        // order.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("song_sort_order", "title DESC").commit();
        assertEquals(List.of("Two", "Three", "One"), titles(new LocalSongLoader(app).loadInBackground()));
        // SongLoader is expected to ignore the title preference and list Three, Two, One, the
        // newest-first order in the test's name.
        assertEquals(List.of("Three", "Two", "One"), titles(new SongLoader(app).loadInBackground()));
    }

    @Test
    public void albumsArtistsGenresComposersAndFolders() {
        // Albums and artists come back in name order, each with a trackCount: First and Ann each
        // have two songs.
        List<Album> albums = (List<Album>) new AlbumLoader(app).loadInBackground();
        assertEquals("First", albums.get(0).name);
        assertEquals(2, albums.get(0).trackCount);
        assertEquals("Second", albums.get(1).name);

        List<Artist> artists = (List<Artist>) new ArtistLoader(app).loadInBackground();
        assertEquals("Ann", artists.get(0).name);
        assertEquals(2, artists.get(0).trackCount);
        assertEquals("Bob", artists.get(1).name);

        List<String> genres = new ArrayList<String>();
        for (TrackCollection genre : (List<TrackCollection>) new GenreLoader(app).loadInBackground()) {
            // Each genre becomes name=[titles], so membership and order are checked in one
            // comparison; the song without a genre falls under <unknown>.
            genres.add(genre.name + "=" + titles(genre.getTracks()));
        }
        assertEquals(List.of("<unknown>=[Two]", "Jazz=[Three]", "Rock=[One]"), genres);

        List<String> composers = new ArrayList<String>();
        // Composer rows are Folder objects whose path holds the composer's name; the two songs
        // without a composer group under <unknown>.
        for (Folder composer : (List<Folder>) new ComposerLoader(app).loadInBackground()) {
            composers.add(composer.path + "=" + composer.trackCount);
        }
        assertEquals(List.of("<unknown>=2", "Cole=1"), composers);

        List<String> folders = new ArrayList<String>();
        for (Category folder : (List<Category>) new FolderLoader(app).loadInBackground()) {
            // Folders report sortTitle and size, matching the two folders the scan created.
            folders.add(folder.sortTitle + "=" + folder.size);
        }
        assertEquals(List.of("First=2", "Second=1"), folders);
    }

    @Test
    public void aFavouritePlayedTwiceIsInFavouritesAndLeadsMostPlayed() {
        // Default title order is One, Three, Two, so index 2 below is Two and index 0 is One.
        List<Track> songs = (List<Track>) new LocalSongLoader(app).loadInBackground();
        List<TrackSource> tracks = TrackSource.fromLibraryItems(songs);
        TrackSource two = tracks.get(2);
        TrackActions.addToFavourites(app, List.of(two));
        // addTracks returns the new row ids; each is stored on its source so the updateLastPlayed
        // calls refer to those rows. Two is added to favourites before it has a database id.
        two.trackId = MusicDatabase.getInstance(app).addTracks(List.of(two))[0];
        TrackSource one = tracks.get(0);
        one.trackId = MusicDatabase.getInstance(app).addTracks(List.of(one))[0];
        // Two is played twice and One once, so Two leads the most-played list.
        TrackActions.updateLastPlayed(app, two);
        TrackActions.updateLastPlayed(app, one);
        TrackActions.updateLastPlayed(app, two);

        assertEquals(List.of("Two"), titles(new FavoriteLoader(app).loadInBackground()));
        assertEquals(List.of("Two", "One"), titles(new MostPlayedLoader(app).loadInBackground()));
        TrackActions.removeFromFavorites(app, two);
        // The loader must return an empty list rather than null, because titles would throw on
        // null.
        assertEquals(List.of(), titles(new FavoriteLoader(app).loadInBackground()));
    }

    @Test
    public void aMediaStorePlaylistIsImportedWithItsTracks() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        // insert returns the new playlist's URI, and its members path receives the tracks.
        Uri playlist = app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        List<Track> songs = (List<Track>) new LocalSongLoader(app).loadInBackground();
        Uri members = Uri.withAppendedPath(playlist, "members");
        // Song index 1 (Three) gets play_order 0 and song index 0 (One) gets play_order 1, so the
        // loader is expected to list Three then One.
        for (int i : new int[] { 1, 0 }) {
            values = new ContentValues();
            values.put("audio_id", songs.get(i).trackId);
            values.put("play_order", i == 1 ? 0 : 1);
            app.getContentResolver().insert(members, values);
        }

        List<Playlist> playlists = (List<Playlist>) new PlaylistLoader(app).loadInBackground();
        assertEquals(1, playlists.size());
        assertEquals("Mix", playlists.get(0).name);
        assertEquals(List.of("Three", "One"), titles(playlists.get(0).sources));
    }

    @Test
    public void anOldDatabaseIsUpgradedAndKeepsItsQueue() throws Exception {
        // Columns shared by every old table. The list is left open so each CREATE below appends
        // its own extra columns and the closing parenthesis.
        String columns = "(_id INTEGER PRIMARY KEY, audio_id LONG DEFAULT -1, cloud_id TEXT, cloud_uid TEXT, uri TEXT,"
                + " thumbnailUri TEXT, title TEXT, album TEXT, album_id LONG DEFAULT -1, artist TEXT,"
                + " duration LONG DEFAULT 0, lastmodtime TEXT, size LONG DEFAULT 0";
        // Builds the old file directly with SQLiteDatabase, without MusicDatabase, so
        // MusicDatabase later meets it as an existing database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("asus_music.db"), null);
        old.execSQL("CREATE TABLE queue " + columns + ", status INTEGER, order_idx INTEGER, playlist_uid INTEGER)");
        old.execSQL("CREATE TABLE most_play " + columns + ", times INTEGER DEFAULT 0)");
        old.execSQL("CREATE TABLE favorite " + columns + ")");
        old.execSQL("CREATE TABLE playlist " + columns
                + ", playlist_id LONG DEFAULT -1, playlist_title TEXT, playlist_order INTEGER DEFAULT -1)");
        old.execSQL("CREATE TABLE playlistcover (playlist_id LONG DEFAULT -1, playlist_cover BYTE)");
        List<Track> songs = (List<Track>) new LocalSongLoader(app).loadInBackground();
        // Queues song index 2 (Two) then index 0 (One), each with order_idx equal to that index, 2
        // and 0.
        for (int i : new int[] { 2, 0 }) {
            old.execSQL("INSERT INTO queue (audio_id, title, order_idx) VALUES (?, ?, ?)",
                    new Object[] { songs.get(i).trackId, songs.get(i).mTitle, i });
        }
        // Marking the file as version 5 makes MusicDatabase see an older schema; the assertion
        // below expects version 7 once it opens.
        old.setVersion(5);
        old.close();

        // The migrated queue is read from the Music preferences file, not from the database.
        SharedPreferences prefs = app.getSharedPreferences("Music", 0);
        MusicDatabase database = MusicDatabase.getInstance(app);
        assertEquals(7, database.getReadableDatabase().getVersion());
        // The queue keeps its order as hex track ids, lowest digit first: tracks 1 and 2.
        assertEquals("1;2;", prefs.getString("queue", null));
        // Null selection and ordering count every track row; the two queued songs give two rows.
        Cursor tracks = database.queryTracks(null, null, null);
        assertEquals(2, tracks.getCount());
        tracks.close();
    }
}
