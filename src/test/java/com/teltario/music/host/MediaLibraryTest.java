/*
 * Checks that the media library Host.start scans answers the queries the app's loaders and editors
 * send, on three tagged MP3s in two folders. Before each test, one.mp3 and two.mp3 by Ann go into
 * First (one.mp3 carrying a cover) and three.mp3 by Bob, with composer Cole, goes into Second;
 * their modification times make three.mp3 the newest. Each test then queries, inserts, updates or
 * deletes through the application's ContentResolver and reads results through the column helper,
 * which drains and closes the cursor. Songs, albums, artists, composers, folders, genres,
 * playlists, tag edits and album art are each covered.
 */
package com.teltario.music.host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.music.TestLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media library as the app's loaders query it, on a scanned folder of three tagged MP3s. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    /**
     * Embedded only in one.mp3; the album-art test expects exactly these bytes back from album
     * First.
     */
    private static final byte[] COVER = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
    /**
     * The songs test reads this projection by position: 1 title, 3 album, 5 artist, 7 duration, 9
     * display name.
     */
    private static final String[] SONG_COLUMNS = {"_id", "title", "album_id", "album", "artist_id", "artist",
        "composer", "duration", "date_added", "_display_name", "_data"};

    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private ContentResolver resolver;

    @Before
    public void scanThreeSongs() throws Exception {
        // The two subfolders become two parents in the folder query, with counts 2 and 1.
        File first = music.newFolder("First");
        File second = music.newFolder("Second");
        song(new File(first, "one.mp3"), "One", "Ann", "First", null, COVER, 1);
        song(new File(first, "two.mp3"), "Two", "Ann", "First", null, null, 2);
        song(new File(second, "three.mp3"), "Three", "Bob", "Second", "Cole", null, 3);
        // Host.start scans the temporary root and installs the media provider, and the resolver
        // below comes from the same application.
        Host.start(music.getRoot());
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Writes 40 silent MPEG-1 layer III frames (about a second) and tags them; other tests use it too. */
    public static void song(File file, String title, String artist, String album, String composer, byte[] cover,
            int age) throws Exception {
        // Writes the untagged silent frames, creating the parent folder first.
        TestLibrary.song(file);
        AudioFile audio = AudioFileIO.read(file);
        Tag tag = audio.getTagOrCreateAndSetDefault();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        // Every file gets genre Rock and year 2001, so the genre list has one entry with three
        // members and album First's minyear is "2001".
        tag.setField(FieldKey.GENRE, "Rock");
        tag.setField(FieldKey.YEAR, "2001");
        if (composer != null) {
            tag.setField(FieldKey.COMPOSER, composer);
        }
        // Only one.mp3 gets a cover, so only album First has album_art and art to open.
        if (cover != null) {
            Artwork artwork = ArtworkFactory.getNew();
            artwork.setBinaryData(cover);
            artwork.setMimeType("image/png");
            artwork.setPictureType(3);
            tag.setField(artwork);
        }
        audio.commit();
        // Set after commit, since writing the tags would change the modification time; ages 1, 2,
        // 3 give 1000, 2000 and 3000 seconds after the epoch, making three.mp3 newest.
        file.setLastModified(age * 1000000L);
    }

    /**
     * Reads from the cursor's current position on and closes it; a cursor already on its first row
     * loses that row, as in the songs test.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<String>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    @Test
    public void songsAlbumsAndArtistsAnswerTheLoadersQueries() {
        // SongLoader: newest first, with the row count riding on the sort order.
        Cursor recent = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS,
                "is_music=1 AND title != ''", null, "date_modified DESC ,title COLLATE NOCASE ASC  LIMIT 2");
        // By date_modified descending the order is Three (3000 s), Two (2000 s), One, and the
        // LIMIT 2 carried in the sort order cuts One.
        assertEquals(List.of("Three", "Two"), column(recent, "title"));
        Cursor songs = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS,
                "is_music=1 AND title != ''", null, "title");
        // Sorted by title the rows are One, Three, Two; after this moveToFirst the column helper
        // returns only Three and Two.
        assertTrue(songs.moveToFirst());
        assertEquals("One", songs.getString(1));
        assertEquals("First", songs.getString(3));
        assertEquals("Ann", songs.getString(5));
        assertEquals(1045, songs.getLong(7));
        assertEquals("one.mp3", songs.getString(9));
        assertEquals(List.of("Three", "Two"), column(songs, "title"));

        // AlbumLoader reads its columns by position.
        Cursor albums = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "album", "artist", "numsongs", "minyear", "album_art"}, null, null, "album");
        // Album order is First then Second; First has two songs and, from one.mp3's cover, an
        // album_art file on disk, while Second's is null.
        assertTrue(albums.moveToFirst());
        assertEquals("First", albums.getString(1));
        assertEquals("Ann", albums.getString(2));
        assertEquals(2, albums.getInt(3));
        assertEquals("2001", albums.getString(4));
        assertTrue(new File(albums.getString(5)).exists());
        assertTrue(albums.moveToNext());
        assertEquals("Second", albums.getString(1));
        assertEquals(null, albums.getString(5));
        albums.close();

        // ArtistLoader: artists with their counts, then one artist's albums.
        Cursor artists = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "artist", "number_of_albums", "number_of_tracks"}, null, null, "artist");
        // Ann has two tracks (column 3); Bob has one album (column 2), whose id is read before the
        // cursor is closed.
        assertTrue(artists.moveToFirst());
        assertEquals("Ann", artists.getString(1));
        assertEquals(2, artists.getInt(3));
        assertTrue(artists.moveToNext());
        assertEquals("Bob", artists.getString(1));
        assertEquals(1, artists.getInt(2));
        Uri bobsAlbums = MediaStore.Audio.Artists.Albums.getContentUri("external", artists.getLong(0));
        artists.close();
        // Bob's albums contain only Second, the album of three.mp3.
        assertEquals(List.of("Second"), column(resolver.query(bobsAlbums,
                new String[] {"_id", "album", "album_art"}, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER), "album"));
    }

    @Test
    public void groupedSelectionsRunAsGiven() {
        // ComposerLoader closes the WHERE clause and groups.
        Cursor composers = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id", "title", "composer", "album_id"},
                "(composer IS NULL OR ( composer IS NOT NULL AND composer != '')) AND is_music =1 ) GROUP BY (composer",
                null, "composer");
        // The selection's extra parenthesis closes the provider's WHERE clause so the GROUP BY
        // applies; one.mp3 and two.mp3 share the null composer, which sorts before Cole.
        assertEquals(Arrays.asList(null, "Cole"), column(composers, "composer"));

        // FolderLoader counts the music of each folder, FolderTrackLoader lists one of them.
        Cursor folders = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[] {"_id", "_data", "parent", "date_added", "date_modified", "storage_id", "COUNT(*) as count"},
                "is_music = 1 ) GROUP BY  ( parent), ( storage_id", null, "parent");
        // Folders sort by parent; the first row is First, whose count in column 6 is 2.
        assertTrue(folders.moveToFirst());
        assertEquals(2, folders.getInt(6));
        assertTrue(folders.getString(1).contains("/First/"));
        // Built from the first row's parent and storage_id before moving on, since both columns
        // are read from the current row.
        String where = "is_music = 1  AND parent = " + folders.getLong(2) + " AND storage_id = " + folders.getInt(5);
        assertTrue(folders.moveToNext());
        assertEquals(1, folders.getInt(6));
        folders.close();
        // The folder-track query for First finds its two files.
        assertEquals(2, column(resolver.query(MediaStore.Files.getContentUri("external"), new String[] {"_id", "parent"},
                where, null, null), "_id").size());
    }

    @Test
    public void genresPlaylistsAndTrackDeletesAreKept() {
        Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] {"_id", "name"},
                null, null, "name");
        assertTrue(genres.moveToFirst());
        assertEquals("Rock", genres.getString(1));
        Uri rock = MediaStore.Audio.Genres.Members.getContentUri("external", genres.getLong(0));
        genres.close();
        List<String> ids = column(resolver.query(rock, new String[] {"audio_id"}, null, null, null), "audio_id");
        // All three songs are in Rock because the song helper tags every file with it.
        assertEquals(3, ids.size());

        ContentValues name = new ContentValues();
        name.put("name", "Mix");
        Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(playlist));
        // Adds the songs with play orders 0, 1, 2 in reverse of ids: ids[2] first, ids[0] last.
        for (int order = 0; order < 3; order++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", ids.get(2 - order));
            member.put("play_order", order);
            resolver.insert(members, member);
        }
        name.put("name", "Best");
        // Renaming updates exactly one row, and the old name Mix is no longer found.
        assertEquals(1, resolver.update(playlist, name, null, null));
        assertEquals(List.of("Best"), column(resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
                "name=?", new String[] {"Best"}, null), "name"));

        // MusicDataUtils.deleteTracks: the track leaves its genre and playlist too.
        assertEquals(1, resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (" + ids.get(2) + ")", null));
        assertEquals(List.of(ids.get(1), ids.get(0)), column(resolver.query(members, null, null, null, null), "audio_id"));
        assertEquals(2, column(resolver.query(rock, new String[] {"audio_id"}, null, null, null), "audio_id").size());
        // Deleting the playlist also empties its member list.
        assertEquals(1, resolver.delete(playlist, null, null));
        assertEquals(List.of(), column(resolver.query(members, null, null, null, null), "audio_id"));
    }

    @Test
    public void tagEditsMoveTheTrackToItsNewAlbumArtistAndGenre() {
        // As ID3EditActivity.updateMediaStoreFields writes them back.
        Cursor three = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "title=?",
                new String[] {"Three"}, null);
        three.moveToFirst();
        Uri track = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, three.getLong(0));
        three.close();
        ContentValues values = new ContentValues();
        // Moves three.mp3 to Ann's album First by a selection on the media table.
        values.put("artist", "Ann");
        values.put("album", "First");
        assertEquals(1, resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id=?",
                new String[] {track.getLastPathSegment()}));
        ContentValues genre = new ContentValues();
        genre.put("genre", "Jazz");
        genre.put("_data", new File(music.getRoot(), "Second/three.mp3").getAbsolutePath());
        // The genre is written on the track's own URI together with its file path.
        assertEquals(1, resolver.update(track, genre, null, null));

        // Second lost its only track, so First is the only album left.
        assertEquals(List.of("First"), column(resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {"album"}, null, null, "album"), "album"));
        // Bob lost his only track, leaving one artist, Ann, with all three tracks.
        assertEquals(List.of("3"), column(resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[] {"number_of_tracks"}, null, null, "artist"), "number_of_tracks"));
        // The track keeps Rock and gains Jazz; ordered by _id, Rock comes first because Jazz is
        // created later.
        assertEquals(List.of("Rock", "Jazz"), column(resolver.query(
                MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) ContentUris.parseId(track)),
                new String[] {"_id", "name"}, null, null, "_id"), "name"));
    }

    @Test
    public void albumArtIsTheEmbeddedCover() throws Exception {
        Cursor albums = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, null,
                "album");
        albums.moveToFirst();
        Uri art = Uri.parse("content://media/external/audio/albumart");
        // Album art for First is read from the albumart URI plus the album id and must equal the
        // embedded bytes.
        try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(art, albums.getLong(0)))) {
            assertArrayEquals(COVER, in.readAllBytes());
        }
        albums.moveToNext();
        try {
            resolver.openInputStream(ContentUris.withAppendedId(art, albums.getLong(0)));
            // This AssertionError is not caught below, so the test fails unless opening the art
            // throws FileNotFoundException.
            throw new AssertionError("an album without a cover has no art");
        } catch (FileNotFoundException expected) {
        }
        albums.close();
    }
}
