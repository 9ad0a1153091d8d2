package com.teltario.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device's media library: the system media provider behind
 * android.provider.MediaStore (authority "media", volume "external"), which Robolectric does not
 * have. The host installs it and fills it by scanning a folder of audio files; tags are read with
 * jaudiotagger, and the embedded cover of an album's first track with one is its album art.
 * It answers the URIs and columns the app uses, on SQLite tables and views shaped like those of
 * the platform's older media provider: a selection goes inside a WHERE clause that the provider
 * builds, so selections closing it with ") GROUP BY (" and sort orders ending in "LIMIT n" run as
 * given.
 */
public class MediaStoreProvider extends ContentProvider {
    /** Storage id of the primary external volume. */
    private static final int STORAGE_ID = 65537;
    private static final Pattern LEADING_NUMBER = Pattern.compile("\\d+");
    // Held so that its level stays set: jaudiotagger logs every frame it reads.
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");

    /** Path, view it is read from, table it is written to, and the rows the path itself selects. */
    private static final String[][] PATHS = {
        {"external/audio/media", "media", "files", "media_type=2"},
        {"external/audio/media/#", "media", "files", "media_type=2 AND _id=?"},
        {"external/audio/media/#/genres", "genres", null, "_id IN (SELECT genre_id FROM genres_map WHERE audio_id=?)"},
        {"external/audio/albums", "album_info", null, "1"},
        {"external/audio/albums/#", "album_info", null, "_id=?"},
        {"external/audio/artists", "artist_info", null, "1"},
        {"external/audio/artists/#/albums", "album_info", null, "_id IN (SELECT album_id FROM media WHERE artist_id=?)"},
        {"external/audio/genres", "genres", null, "1"},
        {"external/audio/genres/#/members", "genre_members", "genres_map", "genre_id=?"},
        {"external/audio/playlists", "playlists", "playlists", "1"},
        {"external/audio/playlists/#", "playlists", "playlists", "_id=?"},
        {"external/audio/playlists/#/members", "playlist_members", "playlists_map", "playlist_id=?"},
        {"external/file", "media", null, "1"},
        {"external/audio/albumart/#", "albums", null, "_id=?"},
    };
    private static final int PLAYLIST_MEMBERS = 11;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (int i = 0; i < PATHS.length; i++) {
            URIS.addURI(MediaStore.AUTHORITY, PATHS[i][0], i);
        }
    }

    private static final String[] SCHEMA = {
        "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
            + " _size INTEGER, parent INTEGER, storage_id INTEGER, media_type INTEGER, mime_type TEXT,"
            + " title TEXT, title_key TEXT, artist_id INTEGER, album_id INTEGER, album_artist TEXT,"
            + " composer TEXT, year INTEGER, track INTEGER, duration INTEGER, is_music INTEGER,"
            + " date_added INTEGER, date_modified INTEGER)",
        "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT UNIQUE, artist_key TEXT)",
        "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT UNIQUE, album_key TEXT, album_art TEXT)",
        "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
        "CREATE TABLE genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))",
        "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
            + " date_added INTEGER DEFAULT (strftime('%s','now')), date_modified INTEGER DEFAULT (strftime('%s','now')))",
        "CREATE TABLE playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
        "CREATE TRIGGER files_cleanup AFTER DELETE ON files BEGIN"
            + " DELETE FROM genres_map WHERE audio_id = old._id; DELETE FROM playlists_map WHERE audio_id = old._id; END",
        "CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
            + " DELETE FROM playlists_map WHERE playlist_id = old._id; END",
        "CREATE VIEW media AS SELECT files.*, artist, artist_key, album, album_key FROM files"
            + " LEFT JOIN artists ON artists._id = artist_id LEFT JOIN albums ON albums._id = album_id",
        "CREATE VIEW album_info AS SELECT album_id AS _id, album, album_key, MIN(artist_id) AS artist_id,"
            + " COALESCE(MAX(album_artist), MIN(artist)) AS artist, COUNT(*) AS numsongs, MIN(year) AS minyear,"
            + " MAX(year) AS maxyear, (SELECT album_art FROM albums WHERE albums._id = album_id) AS album_art"
            + " FROM media WHERE media_type = 2 GROUP BY album_id",
        "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
            + " COUNT(*) AS number_of_tracks FROM media WHERE media_type = 2 GROUP BY artist_id",
        "CREATE VIEW genre_members AS SELECT media.*, audio_id, genre_id FROM genres_map JOIN media ON media._id = audio_id",
        "CREATE VIEW playlist_members AS SELECT playlists_map._id, audio_id, playlist_id, play_order, media.*"
            + " FROM playlists_map JOIN media ON media._id = audio_id",
    };

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // In memory: the library is scanned anew at each start, as a phone's would be on first boot.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                for (String statement : SCHEMA) {
                    database.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Adds the folder, its subfolders and every audio file in them that jaudiotagger reads; given a
     * file, as the platform's scanner is for ACTION_MEDIA_SCANNER_SCAN_FILE, adds that file.
     */
    public void scan(File folder) {
        TAGGER_LOG.setLevel(Level.WARNING);
        db.beginTransaction();
        try {
            if (folder.isFile()) {
                scanFile(folder, 0);
            } else {
                scanFolder(folder, 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(Uri.parse("content://media/external"), null);
    }

    private void scanFolder(File folder, long parent) {
        ContentValues values = new ContentValues();
        values.put("_data", folder.getAbsolutePath());
        values.put("_display_name", folder.getName());
        values.put("parent", parent);
        values.put("storage_id", STORAGE_ID);
        values.put("media_type", 0);
        values.put("date_modified", folder.lastModified() / 1000);
        long id = db.insert("files", null, values);
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                scanFolder(child, id);
            } else {
                scanFile(child, id);
            }
        }
    }

    private void scanFile(File file, long parent) {
        AudioFile audio;
        try {
            audio = AudioFileIO.read(file);
        } catch (Exception notAudio) {
            return;
        }
        Tag tag = audio.getTag();
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String title = text(tag, FieldKey.TITLE, name.substring(0, name.length() - extension.length() - 1));
        long albumId = idFor("albums", "album", text(tag, FieldKey.ALBUM, MediaStore.UNKNOWN_STRING));
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("parent", parent);
        values.put("storage_id", STORAGE_ID);
        values.put("media_type", 2);
        values.put("mime_type", mimeType(extension));
        values.put("title", title);
        values.put("title_key", key(title));
        values.put("artist_id", idFor("artists", "artist", text(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING)));
        values.put("album_id", albumId);
        values.put("album_artist", text(tag, FieldKey.ALBUM_ARTIST, null));
        values.put("composer", text(tag, FieldKey.COMPOSER, null));
        int year = number(tag, FieldKey.YEAR);
        values.put("year", year == 0 ? null : year);
        // The disc number counts the thousands, as the tag editors write it back.
        int track = number(tag, FieldKey.DISC_NO) * 1000 + number(tag, FieldKey.TRACK);
        values.put("track", track == 0 ? null : track);
        values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        values.put("is_music", 1);
        values.put("date_added", file.lastModified() / 1000);
        values.put("date_modified", file.lastModified() / 1000);
        long id = db.insert("files", null, values);
        String genre = text(tag, FieldKey.GENRE, null);
        if (genre != null) {
            db.execSQL("INSERT OR IGNORE INTO genres_map (genre_id, audio_id) VALUES (?, ?)",
                    new Object[] {idFor("genres", "name", genre), id});
        }
        Artwork cover = tag == null ? null : tag.getFirstArtwork();
        if (cover != null && artPath(albumId) == null) {
            File art = new File(getContext().getDir("albumthumbs", 0), String.valueOf(albumId));
            try (FileOutputStream out = new FileOutputStream(art)) {
                out.write(cover.getBinaryData());
            } catch (IOException e) {
                return;
            }
            ContentValues albumArt = new ContentValues();
            albumArt.put("album_art", art.getPath());
            db.update("albums", albumArt, "_id=?", new String[] {String.valueOf(albumId)});
        }
    }

    private static String text(Tag tag, FieldKey key, String missing) {
        String value;
        try {
            value = tag == null ? "" : tag.getFirst(key).trim();
        } catch (UnsupportedOperationException | KeyNotFoundException notInThisFormat) {
            value = "";
        }
        return value.isEmpty() ? missing : value;
    }

    private static int number(Tag tag, FieldKey key) {
        Matcher leading = LEADING_NUMBER.matcher(text(tag, key, ""));
        return leading.lookingAt() ? Integer.parseInt(leading.group()) : 0;
    }

    private static String mimeType(String extension) {
        switch (extension) {
            case "mp3": return "audio/mpeg";
            case "flac": return "audio/flac";
            case "m4a": case "mp4": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "wav": return "audio/x-wav";
            case "wma": return "audio/x-ms-wma";
            default: return "audio/" + extension;
        }
    }

    private static String key(String name) {
        // Only lowercases the name, so sorting or matching on a _key column can differ from a
        // phone. The platform's older media provider fills these _key columns with
        // MediaStore.Audio.keyFor, which also drops leading articles and punctuation and returns a
        // collation key.
        return name.toLowerCase(Locale.ROOT);
    }

    /** Id of the row of table whose column holds name, added when there is none. */
    private long idFor(String table, String column, String name) {
        Cursor cursor = db.query(table, new String[] {"_id"}, column + "=?", new String[] {name}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        if (!"name".equals(column)) {
            values.put(column + "_key", key(name));
        }
        return db.insert(table, null, values);
    }

    private String artPath(long albumId) {
        Cursor cursor = query(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId),
                new String[] {"album_art"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String[] target(Uri uri) {
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return PATHS[match];
    }

    private static String where(String[] target, String selection) {
        return target[3] + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    /** The selection's arguments, after the id that the URI gives for the path's own "?". */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (uri.getPathSegments().size() > 3) {
            args.add(uri.getPathSegments().get(3));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[args.size()]);
    }

    private static String writable(String[] target, Uri uri) {
        if (target[2] == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return target[2];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        if (sortOrder == null && target == PATHS[PLAYLIST_MEMBERS]) {
            sortOrder = "play_order";
        }
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM " + target[1] + " WHERE " + where(target, selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = db.rawQuery(sql, args(uri, selectionArgs));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // Filled now, as the platform's provider hands out a filled window: a caller may delete
        // the rows before it reads them.
        cursor.getCount();
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI. The platform's media provider names a type for its URIs, such
        // as vnd.android.cursor.dir/audio for the audio media list.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        values = new ContentValues(values);
        if (target == PATHS[PLAYLIST_MEMBERS]) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(writable(target, uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        String table = writable(target, uri);
        String where = where(target, selection);
        String[] args = args(uri, selectionArgs);
        values = new ContentValues(values);
        if ("files".equals(table)) {
            // Names are kept once in their own tables; a track row holds their ids.
            if (values.containsKey("artist")) {
                values.put("artist_id", idFor("artists", "artist", values.getAsString("artist")));
                values.remove("artist");
            }
            if (values.containsKey("album")) {
                values.put("album_id", idFor("albums", "album", values.getAsString("album")));
                values.remove("album");
            }
            if (values.containsKey("title")) {
                values.put("title_key", key(values.getAsString("title")));
            }
            if (values.containsKey("genre")) {
                List<Object> genreArgs = new ArrayList<Object>();
                genreArgs.add(idFor("genres", "name", values.getAsString("genre")));
                genreArgs.addAll(Arrays.asList(args));
                db.execSQL("INSERT OR IGNORE INTO genres_map (genre_id, audio_id) SELECT ?, _id FROM files WHERE " + where,
                        genreArgs.toArray());
                values.remove("genre");
            }
        }
        int count = db.update(table, values, where, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = db.delete(writable(target, uri), where(target, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = target(uri) == PATHS[PATHS.length - 1] ? artPath(ContentUris.parseId(uri)) : null;
        if (path == null) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
