/*
 * Keeps a music library in a local SQLite database with six tables: tracks, favorites, play
 * counts, playlists, playlist entries and playlist covers. Each track gets a local track_id, and
 * favorites, play counts and playlist entries refer to it. ensureTrackIds is the shared step that
 * matches media store audio ids or cloud ids to existing track_ids, inserts the missing rows and
 * queues a background TrackUpdateTask. Most public methods open the database through the helper
 * and wrap their work in a transaction. Several also reconcile with the platform media store
 * through its playlist ids, audio ids and storage paths. An upgrade from schema 4 or 5 reads the
 * older tables and moves their rows into the new ones, using a media store cache (tracksById) that
 * is cleared afterwards.
 */
package com.teltario.music.database;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.music.MediaPlaybackService;
import com.teltario.music.PreferenceCompat;
import com.teltario.music.util.TrackActions;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton helper at schema version 7. Foreign keys are switched off in onConfigure, so the
 * REFERENCES clauses in the table definitions are never enforced.
 */
public final class MusicDatabase extends SQLiteOpenHelper {

    private static final String TAG = "AsusMusic.DB";

    /**
     * IF EXISTS lets each drop succeed whether or not the table is present, so onUpgrade can run
     * them on any older layout.
     */
    private static final String DROP_TABLE_TRACK = "DROP TABLE IF EXISTS track";
    private static final String DROP_TABLE_FAVORITE = "DROP TABLE IF EXISTS favorite_track";
    private static final String DROP_TABLE_MOST_PLAYED = "DROP TABLE IF EXISTS most_played";
    private static final String DROP_TABLE_PLAYLISTS = "DROP TABLE IF EXISTS playlists";
    private static final String DROP_TABLE_PLAYLIST_TRACK = "DROP TABLE IF EXISTS playlists_track";
    private static final String DROP_TABLE_PLAYLIST_COVER = "DROP TABLE IF EXISTS playlists_cover";

    /**
     * audio_id -1 marks a track with no media store row, which is how updateCloudTracks finds
     * cloud tracks. cloud_id is UNIQUE, but SQLite lets any number of rows hold NULL in a UNIQUE
     * column, so many local tracks can coexist. sample_rate and bit_rate are the columns that the
     * schema 6 to 7 path adds with ALTER TABLE.
     */
    private static final String SQL_CREATE_TRACK = "CREATE TABLE track (track_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id LONG DEFAULT -1, cloud_id TEXT DEFAULT null UNIQUE, cloud_type TEXT DEFAULT null, uri TEXT DEFAULT null, title TEXT DEFAULT null, album_id LONG DEFAULT -1, album TEXT DEFAULT null, artist_id LONG DEFAULT -1, artist TEXT DEFAULT null, composer TEXT DEFAULT null, genre TEXT DEFAULT null, duration LONG DEFAULT 0, thumbnail_uri TEXT DEFAULT null, date_added LONG DEFAULT -1 ,display_name TEXT DEFAULT null, account TEXT DEFAULT null, cloud_file_id INTEGER DEFAULT -1, sample_rate INTEGER DEFAULT -1, bit_rate INTEGER DEFAULT -1 );";
    /**
     * track_id is UNIQUE here, so adding a track that is already a favorite makes insert fail and
     * return -1 instead of creating a second row.
     */
    private static final String SQL_CREATE_FAVORITE = "CREATE TABLE favorite_track (favorite_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER DEFAULT -1 UNIQUE  REFERENCES track(track_id)  ON UPDATE CASCADE );";
    /**
     * counts defaults to 1, so the first insert for a track already stands for one play;
     * addToMostPlayed relies on this.
     */
    private static final String SQL_CREATE_MOST_PLAYED = "CREATE TABLE most_played (most_played_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER DEFAULT -1 UNIQUE  REFERENCES track(track_id)  ON UPDATE CASCADE, counts INTEGER DEFAULT 1 );";
    /**
     * playlist_name is UNIQUE, so creating or renaming to a name already in use fails.
     * _content_provider_playlist_id holds the media store playlist id as text and stays null for
     * playlists made only here.
     */
    private static final String SQL_CREATE_PLAYLISTS = "CREATE TABLE playlists (playlist_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_name TEXT DEFAULT null UNIQUE, _content_provider_playlist_id TEXT DEFAULT null );";
    /**
     * Nothing stops the same track from appearing twice in one playlist. playlist_order defaults
     * to 0, so for rows inserted here queryPlaylistTracks falls back to playlist_track_id, which
     * is the insertion order.
     */
    private static final String SQL_CREATE_PLAYLIST_TRACK = "CREATE TABLE playlists_track (playlist_track_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id INTEGER DEFAULT -1  REFERENCES track(track_id)  ON UPDATE CASCADE, playlist_id INTEGER DEFAULT -1  REFERENCES playlists(playlist_id)  ON UPDATE CASCADE, playlist_order INTEGER DEFAULT 0 );";
    /**
     * No constraint limits a playlist to one cover row; savePlaylistCover keeps it to one by
     * updating an existing row rather than inserting.
     */
    private static final String SQL_CREATE_PLAYLIST_COVER = "CREATE TABLE playlists_cover (playlist_cover_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER DEFAULT -1  REFERENCES playlists(playlist_id)  ON UPDATE CASCADE, playlist_cover BYTE DEFAULT null );";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static MusicDatabase instance;

    /**
     * Must be set by other code before an upgrade from schema 4 or 5, or the queue migration is
     * skipped. onUpgrade sets it back to null when that migration ends.
     */
    public static SharedPreferences queuePreferences;
    /**
     * Holds the application context passed in by getInstance; it is used for content resolver
     * queries.
     */
    Context mContext = null;
    /**
     * A single worker thread, so TrackUpdateTask instances run one at a time in the order they
     * were submitted.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Compared with the volume segment of each track uri in syncDataPaths. While it is null,
     * compareTo throws for every row, the row's catch block logs the error, and the row is
     * skipped.
     */
    public static String externalStorageName;
    /**
     * Future of the most recent TrackUpdateTask. Each ensureTrackIds call cancels it before
     * submitting a new one.
     */
    Future pendingSync;
    /**
     * Media store tracks keyed by audio id. It is filled only during the schema 4 or 5 upgrade and
     * read by readTrackSource.
     */
    private HashMap<Long, TrackSource> tracksById;
    /**
     * Media store tracks keyed by path as produced by TrackSource.mapByPath. syncDataPaths looks
     * them up by the relative path it cuts from each track uri, then clears the map.
     */
    private HashMap<String, TrackSource> tracksByPath;

    /**
     * First colon-separated entry of the SECONDARY_STORAGE environment variable, or null when the
     * variable is unset. For example, "/storage/sd1:/storage/usb1" gives "/storage/sd1". A set but
     * empty variable splits into one empty string, so the value is "".
     */
    public static final String secondaryStorageFirst = System.getenv("SECONDARY_STORAGE") != null ? System
            .getenv("SECONDARY_STORAGE").split(":").length > 0 ? System.getenv(
            "SECONDARY_STORAGE").split(":")[0] : null : null;

    /**
     * Second colon-separated entry, or null when the variable is unset or has fewer than two
     * entries; "/storage/sd1:/storage/usb1" gives "/storage/usb1".
     */
    public static final String secondaryStorageSecond = System.getenv("SECONDARY_STORAGE") != null ? System
            .getenv("SECONDARY_STORAGE").split(":").length > 1 ? System.getenv(
            "SECONDARY_STORAGE").split(":")[1] : null : null;

    /**
     * Private so that getInstance is the only way to create it. The version passed to super
     * decides whether SQLiteOpenHelper calls onCreate or onUpgrade when the database is first
     * opened.
     */
    private MusicDatabase(Context context) {
        super(context, "asus_music.db", null, 7);
        mContext = context;
    }

    /**
     * Adds one playlists_track row for each non-null track and returns how many inserts succeeded.
     * The caller owns the transaction.
     */
    private int insertPlaylistTracks(SQLiteDatabase database_dropLabel,
            List<TrackSource> tracks, long playlistId) {
        int playlistTracksTransferred = 0;
        // Runs first because it writes a resolved trackId into every TrackSource; the loop below
        // reads that field. Any track not yet in the track table is inserted here.
        ensureTrackIds(database_dropLabel, tracks);
        for (TrackSource track : tracks) {
            if (track != null) {
                ContentValues value = new ContentValues();
                value.put("playlist_id", playlistId);
                value.put("track_id", track.trackId);

                // insert returns -1 on failure, so failed rows are not counted; playlist_order is
                // left at its default of 0.
                if (database_dropLabel.insert("playlists_track", null, value) > 0) {
                    playlistTracksTransferred++;
                }
            }
        }
        return playlistTracksTransferred;
    }

    /**
     * Returns the new row id, or -1 when the track is already a favorite because of the UNIQUE
     * track_id.
     */
    private static long insertFavorite(SQLiteDatabase database, long trackId) {
        ContentValues values = new ContentValues();
        values.put("track_id", trackId);
        return database.insert("favorite_track", null, values);
    }

    /**
     * Upsert for a playlist cover. It returns the id of the existing row it updated, or the id
     * from insert, which is -1 if the insert fails.
     */
    private static long savePlaylistCover(SQLiteDatabase database, long playlistId,
            byte[] coverArt) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("playlist_cover", coverArt);

        long playlistCoverId = -1;
        String[] conditionArg = new String[1];
        conditionArg[0] = String.valueOf(playlistId);
        // Looks up the existing row first, so a playlist that already has a cover gets it replaced
        // instead of getting a second row.
        Cursor cursor = database.query("playlists_cover", null, "playlist_id = ? ",
                conditionArg, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                playlistCoverId = cursor.getLong(cursor.getColumnIndex("playlist_cover_id"));
            }
            cursor.close();
        }
        // For example, if playlist 5 already has cover row 9, the update runs and 9 is returned.
        // If it has no row, a new row is inserted and its id is returned.
        if (playlistCoverId < 0) {
            playlistCoverId = database.insert("playlists_cover", null, values);
        } else {
            database.update("playlists_cover", values, "playlist_id = ? ", conditionArg);
        }

        return playlistCoverId;
    }

    private static long insertPlaylist(SQLiteDatabase database, String playlistName) {
        ContentValues value = new ContentValues();
        value.put("playlist_name", playlistName);
        return database.insert("playlists", null, value);
    }

    /**
     * Upgrade step that fills the account and cloud_file_id columns of cloud tracks. Tracks with
     * audio_id -1 are loaded and keyed by cloud_id, the cloud data provider's music files supply
     * user_id and _id for matching cloud ids, and every loaded track is written back by cloud_id.
     * Tracks with no match in the provider are rewritten with the values they already had.
     */
    private void updateCloudTracks(SQLiteDatabase database) {
        Cursor cursor = database.query("track", null, "audio_id = -1 ", null, null, null,
                null);
        HashMap<String, TrackSource> cloudIdMaps = new HashMap<String, TrackSource>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    TrackSource trackSource = TrackSource.fromCursorWithTrackId(cursor);
                    cloudIdMaps.put(trackSource.cloudId, trackSource);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Asks the cloud data provider for its music files with no projection and no selection
        // arguments.
        Cursor cloudSourceCursor = mContext.getContentResolver().query(
                DataProviderUris.fileMusicUri,
                null,
                "",
                null,
                null);
        if (cloudSourceCursor != null) {
            if (cloudSourceCursor.moveToFirst()) {
                do {
                    String cloudId = cloudSourceCursor.getString(cloudSourceCursor.getColumnIndex("cloud_id"));
                    int cloudFileId = cloudSourceCursor.getInt(cloudSourceCursor.getColumnIndex("_id"));
                    String account = cloudSourceCursor.getString(cloudSourceCursor.getColumnIndex("user_id"));
                    TrackSource cloudSource = cloudIdMaps.get(cloudId);
                    // Provider entries whose cloud_id is not already in the track table are
                    // ignored; this step never inserts tracks.
                    if (cloudSource != null) {
                        cloudSource.account = account;
                        cloudSource.cloudFileId = cloudFileId;
                    }
                } while (cloudSourceCursor.moveToNext());
            }
            cloudSourceCursor.close();
        }
        int transferred = 0;
        // Each row is updated in its own transaction, so rows written before any failure stay
        // written.
        for (TrackSource trackSource : cloudIdMaps.values()) {
            database.beginTransaction();
            String[] cloudIdArg = {trackSource.cloudId};
            transferred += database.update("track", TrackSource.toContentValues(trackSource),
                    "cloud_id =? ", cloudIdArg);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        Log.v(TAG, "Upgraded cloud source to track table: " + transferred);
    }

    /**
     * Returns false both when the column is missing and when the query throws, for example because
     * the table does not exist.
     */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean ret = false;
        Cursor c = null;
        try {
            // LIMIT 0 returns no rows but still reports the table's column names, which is all
            // getColumnIndex needs. The table name is concatenated because SQL identifiers cannot
            // be bound as parameters.
            c = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (c != null) {
                int index = c.getColumnIndex(columnName);
                if (index != -1) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkColumnExist..." + e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Resolves each TrackSource to a track_id and returns the ids in the same order as the list,
     * with 0 left for null entries. The caller owns the transaction. Existing rows are matched by
     * the string from getUniqueId, and unmatched sources are inserted. The same map and list are
     * then handed to a new background TrackUpdateTask.
     */
    private long[] ensureTrackIds(SQLiteDatabase database, List<TrackSource> tracks) {
        long[] trackIds = new long[tracks.size()];
        HashMap<String, Long> trackIdMaps = new HashMap<String, Long>();
        // Map the unique ids of existing tracks to their track ids
        Cursor cursor = database.query("track", new String[] {
                "track_id", "audio_id", "cloud_id"
        }, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long trackId = cursor.getLong(cursor.getColumnIndex("track_id"));
                // audio_id is read as text so it can serve as a String key next to cloud ids. A
                // row is keyed by audio_id only when that id is not -1 and the row has no
                // cloud_id; otherwise it is keyed by its cloud_id when one exists.
                String audioId = cursor.getString(cursor.getColumnIndex("audio_id"));
                String cloudId = cursor.getString(cursor.getColumnIndex("cloud_id"));
                if (!TextUtils.isEmpty(audioId) && Long.parseLong(audioId) != -1
                        && TextUtils.isEmpty(cloudId))
                    trackIdMaps.put(audioId, trackId);
                else if (!TextUtils.isEmpty(cloudId))
                    trackIdMaps.put(cloudId, trackId);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        // Create missing tracks
        for (int i = 0; i < tracks.size(); i++) {
            TrackSource trackSource = tracks.get(i);
            if (trackSource != null) {
                String uniqueId = trackSource.getUniqueId();
                ContentValues value = TrackSource.toContentValues(trackSource);
                long trackId;
                // A source whose unique id appears twice in the list is inserted only once. The
                // first occurrence adds the new id to the map, and later ones find it there.
                if (trackIdMaps.containsKey(uniqueId)) {
                    trackId = trackIdMaps.get(uniqueId);
                } else {
                    // If the insert fails it returns -1, and that -1 is stored in the map and
                    // returned for every source with this unique id.
                    trackId = database.insert("track", null, value);
                    trackIdMaps.put(uniqueId, trackId);
                }

                trackSource.trackId = trackId;
                trackIds[i] = trackIdMaps.get(uniqueId);
            }
        }

        // cancel(true) also interrupts the task if it is already running, so only the task for the
        // latest set of tracks continues.
        if (pendingSync != null && !pendingSync.isCancelled()) {
            pendingSync.cancel(true);
        }

        // Replace any pending background task with one for these tracks
        TrackUpdateTask task = new TrackUpdateTask(this, tracks, trackIdMaps, database);
        pendingSync = executor.submit(task);
        return trackIds;
    }

    /**
     * Upgrade step that moves the old queue table into the "queue" preference. Rows are read in
     * order_idx order, resolved to track_ids, and written as hex digits with the least significant
     * digit first, each id followed by ";". For example, id 26 (0x1A) becomes HEX_DIGITS[10], then
     * HEX_DIGITS[1], then ";". Returns the number of queue rows read.
     */
    private int writeQueueToPreferences(SQLiteDatabase database) {
        int queueSongsTransferred = 0;
        // With no preferences set, the method returns 0 without reading the database.
        if (queuePreferences == null) {
            Log.w(TAG, "Can not write queue to prefrences due to null preferences");
        } else {
            List<TrackSource> queueSources = new ArrayList<TrackSource>();

            if (database != null && database.isOpen()) {
                database.beginTransaction();
                // Sorting by order_idx keeps the saved play order, and ensureTrackIds returns ids
                // in that same order.
                Cursor queueCursor = database.query("queue", null, null, null, null, null,
                        "order_idx");

                if (queueCursor != null) {
                    if (queueCursor.moveToFirst()) {
                        do {
                            queueSources.add(readTrackSource(queueCursor));
                            queueSongsTransferred++;
                        } while (queueCursor.moveToNext());
                    }
                    queueCursor.close();
                }

                database.setTransactionSuccessful();
                database.endTransaction();
            }

            long[] queueItems = ensureTrackIds(database, queueSources);
            SharedPreferences.Editor prefEditor = queuePreferences.edit();
            StringBuilder builder = new StringBuilder();
            for (long l : queueItems) {
                // Negative ids, such as -1 from a failed insert, are left out of the queue. Zero
                // is written as "0;" directly because the digit loop would emit nothing for it.
                if (l >= 0) {
                    if (l == 0) {
                        builder.append("0;");
                    } else {
                        while (l != 0) {
                            int d = (int)(l & 0x0f);
                            // Unsigned shift; for the non-negative ids that reach here, it drops
                            // one hex digit per pass until l reaches 0.
                            l = l >>> 4;
                            builder.append(MediaPlaybackService.HEX_DIGITS[d]);
                        }
                        builder.append(";");
                    }
                }
            }
            // The whole queue is written as one string under the "queue" key and then saved
            // through PreferenceCompat.applyOrCommit.
            prefEditor.putString("queue", builder.toString());
            PreferenceCompat.applyOrCommit(prefEditor);
            SystemClock.sleep(10);
            Log.v(TAG, queueSongsTransferred + " songs in queue transferred.");
        }
        return queueSongsTransferred;
    }

    /**
     * Upgrade step for playlists. The old playlist table has one row per entry, with the track
     * columns plus playlist_id and playlist_title. Rows are grouped by title, each title becomes a
     * new playlists row with its entries, and finally each old cover from playlistcover is copied
     * to the new playlist id.
     */
    private void transferPlaylists(SQLiteDatabase database) {
        // List of playlist name
        List<String> playlistNames;

        // Map of playlist name and tracks under that playlist
        HashMap<String, List<TrackSource>> playlistMaps = new HashMap<String, List<TrackSource>>();
        // Map of playlist name and old playlist id
        HashMap<String, Long> playlistIdMaps = new HashMap<String, Long>();
        // Map of playlist name and new playlist id
        HashMap<String, Long> playlistTransferIdMaps = new HashMap<String, Long>();

        if (database != null && database.isOpen()) {
            database.beginTransaction();

            List<TrackSource> currentTracks;

            Long playlistId;
            String playlistName;

            Cursor cursor = database
                    .query("playlist", null, null, null, null, null, "playlist_id, playlist_order");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Reads tracks into playlist
                        TrackSource track = readTrackSource(cursor);

                        playlistId = cursor.getLong(cursor.getColumnIndex("playlist_id"));
                        playlistName = cursor.getString(cursor.getColumnIndex("playlist_title"));

                        // Grouping is by title, so two old playlists with the same title merge
                        // into one list, and playlistIdMaps keeps the last old id seen for that
                        // title.
                        if (playlistMaps.containsKey(playlistName)) {
                            currentTracks = playlistMaps.get(playlistName);
                        } else {
                            currentTracks = new ArrayList<TrackSource>();
                        }
                        currentTracks.add(track);

                        playlistMaps.put(playlistName, currentTracks);
                        playlistIdMaps.put(playlistName, playlistId);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        // Transfer playlist tracks with new playlist id
        int playlistNumber = 0;
        // The titles come from a HashMap key set, so new playlist ids are not assigned in any
        // defined order.
        playlistNames = new ArrayList<String>(playlistMaps.keySet());
        while (playlistNumber < playlistNames.size()) {
            String playlistName = playlistNames.get(playlistNumber);
            final long playlistId = insertPlaylist(database, playlistName);
            final List<TrackSource> tracks = playlistMaps.get(playlistName);
            // Entries are inserted in the list order, which follows playlist_order from the query
            // above. All new rows get playlist_order 0, so queryPlaylistTracks orders them by
            // playlist_track_id, which preserves that order.
            int tracksCount = insertPlaylistTracks(database, tracks, playlistId);
            Log.v(TAG, "Transfer " + tracksCount + " songs to playlist '(" + playlistId + ") "
                    + playlistName + "'");
            playlistTransferIdMaps.put(playlistName, playlistId);
            playlistNumber++;
        }

        int coverCount = 0;
        playlistNumber = 0;

        // Transferring playlist covers
        Log.i(TAG, "[*]Synchronizing Playlist cover...");

        while (playlistNumber < playlistNames.size()) {

            String playlistName = playlistNames.get(playlistNumber);
            // The old playlist id finds the old cover; the new id from playlistTransferIdMaps is
            // where the cover is stored.
            long playlistId = playlistIdMaps.get(playlistName);

            if (database != null && database.isOpen()) {
                database.beginTransaction();
                Cursor cursor = database.query("playlistcover", null,
                        "playlist_id = ? ", new String[] {
                            String.valueOf(playlistId)
                        }, null,
                        null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        byte[] albumArt = cursor
                                .getBlob(cursor.getColumnIndex("playlist_cover"));

                        // A null cover blob is skipped and not counted.
                        if (albumArt != null) {
                            savePlaylistCover(database,
                                    playlistTransferIdMaps.get(playlistName), albumArt);
                            coverCount++;
                        }
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            playlistNumber++;
        }

        Log.v(TAG, coverCount + " playlist cover transferred.");
    }

    /**
     * Upgrade step that resolves each row of the old favorite table to a track_id and inserts it
     * into favorite_track. The logged count is the number of rows read. An insert for a track that
     * is already a favorite fails on the UNIQUE track_id without stopping the loop.
     */
    private void transferFavorites(SQLiteDatabase database) {
        List<TrackSource> favoriteSources = new ArrayList<TrackSource>();

        if (database != null && database.isOpen()) {
            database.beginTransaction();
            Cursor favoriteCursor = database.query("favorite", null, null, null, null, null, null);

            if (favoriteCursor != null) {
                if (favoriteCursor.moveToFirst()) {
                    do {
                        favoriteSources.add(readTrackSource(favoriteCursor));
                    } while (favoriteCursor.moveToNext());
                }
                favoriteCursor.close();
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        }

        long[] transferred = ensureTrackIds(database, favoriteSources);
        for (long l : transferred) {
            insertFavorite(database, l);
        }
        Log.v(TAG, transferred.length + " favorites transferred.");
    }

    /**
     * Upgrade step that copies play counts from the old most_play table, taking the times column
     * into counts. The counts are held in a map keyed by the TrackSource instance. readTrackSource
     * can return the same cached instance for two rows with the same audio id; those rows then
     * share one entry, and the later count replaces the earlier one.
     */
    private void transferMostPlayed(SQLiteDatabase database) {
        List<TrackSource> playedSources = new ArrayList<TrackSource>();
        HashMap<TrackSource, Integer> sourcePlayedMaps = new HashMap<TrackSource, Integer>();

        if (database != null && database.isOpen()) {
            database.beginTransaction();
            Cursor playedCursor = database.query("most_play", null, null, null, null, null, null);
            if (playedCursor != null) {
                if (playedCursor.moveToFirst()) {
                    do {
                        int counts = playedCursor.getInt(playedCursor.getColumnIndex("times"));
                        TrackSource track = readTrackSource(playedCursor);

                        playedSources.add(track);
                        sourcePlayedMaps.put(track, counts);
                    } while (playedCursor.moveToNext());
                }

                playedCursor.close();
            }

            database.setTransactionSuccessful();
            database.endTransaction();
        }

        long[] trackIds = ensureTrackIds(database, playedSources);
        // trackIds[i] and playedSources.get(i) refer to the same track because ensureTrackIds
        // keeps the input order.
        for (int i = 0; i < trackIds.length; i++) {
            long trackId = trackIds[i];
            int counts = sourcePlayedMaps.get(playedSources.get(i));
            ContentValues values = new ContentValues();
            values.put("track_id", trackId);
            values.put("counts", counts);
            database.insert("most_played", null, values);
        }
        Log.v(TAG, trackIds.length + " most played transferred.");
    }

    /**
     * Drops both media store caches so their memory can be reclaimed once the upgrade or path sync
     * is done. readTrackSource needs tracksById again after this, so it must not be called until
     * the map is rebuilt.
     */
    private void clearCaches() {
        if (tracksById != null) {
            tracksById.clear();
            tracksById = null;
        }
        if (tracksByPath != null) {
            tracksByPath.clear();
            tracksByPath = null;
        }
    }

    /**
     * Reads one row in the old schema, which uses column names such as cloud_uid and thumbnailUri.
     * When the audio id is non-negative, the current media store source from tracksById is
     * returned, so migrated tracks take fresh metadata. Otherwise a TrackSource is built from the
     * old row. tracksById must be non-null whenever a row has a non-negative audio id.
     */
    private TrackSource readTrackSource(Cursor cursor) {
        TrackSource track = null;
        long audioId = cursor.getLong(cursor.getColumnIndex("audio_id"));
        String cloudUid = cursor.getString(cursor.getColumnIndex("cloud_uid"));
        String cloudId = cursor.getString(cursor.getColumnIndex("cloud_id"));
        String uri = cursor.getString(cursor.getColumnIndex("uri"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        String album = cursor.getString(cursor.getColumnIndex("album"));
        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        String thumbnailUri = cursor.getString(cursor.getColumnIndex("thumbnailUri"));
        // Rows with a negative audio id, such as cloud tracks, skip the cache and are always built
        // from the row.
        if (audioId >= 0) {
            track = tracksById.get(audioId);
        }
        if (track == null) {
            // Fields that the old row lacks, such as artist id, composer, date and display name,
            // get -1 or null.
            track = new TrackSource(audioId, cloudUid, cloudId, uri, title, albumId, album, -1,
                    artist, null,
                    null, duration, thumbnailUri, -1, null, null, -1, -1);
            Log.i(TAG, "Generate TrackSource from db v4");
        }
        return track;
    }

    /**
     * True when the platform has at least one playlist with exactly this name. A null cursor gives
     * false.
     */
    public static boolean existsInMediaStore(Context context, String playListname) {
        boolean bExistInMediaStore = false;
        ContentResolver cContentResolver = context.getContentResolver();
        Cursor cursor = cContentResolver.query(
                Audio.Playlists.EXTERNAL_CONTENT_URI, null, Audio.Playlists.NAME + "=?",
                new String[] {
                    playListname
                }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bExistInMediaStore = true;
            }
            cursor.close();
        }
        return bExistInMediaStore;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance. The application
     * context is stored, so the singleton does not hold on to the caller's own context.
     */
    public static final synchronized MusicDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new MusicDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * A default music source as a where clause ignores removable storages
     * 
     * @param context the context used to look up the storage path
     * @return string as where clause
     */
    public static String storageExclusionClause(Context context) {
        // Returns an empty string when nothing needs excluding. For example, if the SD card is
        // unavailable and its path is "/storage/sd1", the clause is "uri NOT LIKE
        // '%/storage/sd1%'". If the USB drive is also unavailable, its own NOT LIKE is added with
        // AND. The paths are placed inside the SQL literal as they are.
        String clause = "";
        if (!MusicDataUtils.isSdCardAvailable()
                && MusicDataUtils.getStoragePath(context).length() > 0) {
            clause = "uri"
                    + " NOT LIKE '%" + MusicDataUtils.getStoragePath(context) + "%'";

            if (!MusicDataUtils.isUsbAvailable()
                    && MusicDataUtils.getUsbPath().length() > 0) {
                clause += " AND " + "uri"
                        + " NOT LIKE '%" + MusicDataUtils.getUsbPath() + "%'";
            }
        } else if (!MusicDataUtils.isUsbAvailable()
                && MusicDataUtils.getUsbPath().length() > 0) {
            // Reached when the SD card is available or has no path, so only the USB path is
            // excluded.
            clause = "uri"
                    + " NOT LIKE '%" + MusicDataUtils.getUsbPath() + "%'";
        }
        return clause;
    }

    /**
     * Returns the number of rows changed, or 0 if the database cannot be opened or any call
     * throws.
     */
    public final int updateTracks(ContentValues values, String selection, String[] selectionArgs) {
        int updated = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                updated = database.update("track", values, selection, selectionArgs);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return updated;
    }

    /**
     * Deletes one local playlist. If the playlist is linked to a media store playlist, that one is
     * deleted first. A negative result from the media store delete stops the method with 0 and
     * keeps the local row; a zero result still lets the local delete go ahead. Only the playlists
     * row is removed here; its playlists_track and playlists_cover rows are not touched.
     */
    public final int deletePlaylist(Context context, long playlistId) {
        int deleted = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            String[] dropLabelArg = new String[1];
            dropLabelArg[0] = String.valueOf(playlistId);
            Cursor cursor = database.query("playlists", null, "playlist_id = ? ",
                    dropLabelArg,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String providerId = cursor
                            .getString(cursor.getColumnIndex("_content_provider_playlist_id"));
                    String playlistName = cursor
                            .getString(cursor.getColumnIndex("playlist_name"));
                    if (!TextUtils.isEmpty(providerId)) {
                        long pid = Long.parseLong(providerId);
                        int delPmd = TrackActions.deleteMediaStorePlaylist(context, pid);
                        if (delPmd > 0) {
                            Log.i(TAG, "Delete " + playlistName
                                    + " in content provider.");
                        } else if (delPmd < 0) {
                            cursor.close();
                            database.setTransactionSuccessful();
                            database.endTransaction();
                            return deleted;
                        }
                    }
                }
                cursor.close();
            }
            // Returns 1 when the playlist existed and 0 otherwise.
            deleted = database.delete("playlists", "playlist_id = ? ",
                    dropLabelArg);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return deleted;
    }

    /**
     * Returns the number of rows renamed. The media store playlist is renamed only after the local
     * update changed a row and only when the playlist has both a provider id and an old name.
     */
    public final int renamePlaylist(Context context, long playlistId, String newPlaylistName) {
        int updated = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("playlist_name", newPlaylistName);
            // playlistId is a long, so the concatenated selection contains only digits.
            String selection = "playlist_id = " + playlistId;

            // Read before the update, so the media store row is matched by its old name.
            // playlist_name is UNIQUE, so renaming to a name already in use makes update throw a
            // constraint error.
            String providerId = null;
            String oldPlaylistName = null;
            Cursor cursor = database.query("playlists", null, selection, null, null,
                    null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    providerId = cursor
                            .getString(cursor.getColumnIndex("_content_provider_playlist_id"));
                    oldPlaylistName = cursor
                            .getString(cursor.getColumnIndex("playlist_name"));
                }
                cursor.close();
            }
            // endTransaction in finally rolls the transaction back when update throws, because
            // setTransactionSuccessful has not run; the exception then reaches the caller.
            try {
                updated = database.update("playlists", values, selection,
                        null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            if (updated > 0 && !TextUtils.isEmpty(providerId)
                    && !TextUtils.isEmpty(oldPlaylistName)) {
                TrackActions.renameMediaStorePlaylist(context,
                        Long.parseLong(providerId), oldPlaylistName, newPlaylistName);
            }
        }
        return updated;
    }

    /**
     * Collects the track_ids to keep in the list and deletes every other track with "track_id NOT
     * IN (...)". Only rows with audio_id != -1 or a cloud_type are selected, so any other row is
     * removed whenever something is kept. If includeSdCard is false, every selected row is kept.
     * For example, if ids 1, 2 and 3 are selected and only 2 is dropped, the filter is "track_id
     * NOT IN (1,3)". Returns the number of rows deleted.
     */
    public final int removeMissingTracks(Context context, boolean includeSdCard) {
        int deleted = 0;
        String selection = "";
        String[] selectionArgs = null;
        selection += "audio_id != -1 ";
        selection += " OR cloud_type IS NOT NULL ";
        Cursor cursor = queryTracks(null, selection, selectionArgs);
        if (cursor != null) {
            List<Long> trackDroplabels = new ArrayList<Long>();
            long trackId;
            long audioId;
            String uri;
            String cloudType;
            if (cursor.moveToFirst()) {
                do {
                    trackId = cursor.getLong(cursor.getColumnIndex("track_id"));
                    audioId = cursor.getLong(cursor.getColumnIndex("audio_id"));
                    uri = cursor.getString(cursor.getColumnIndex("uri"));
                    cloudType = cursor.getString(cursor.getColumnIndex("cloud_type"));
                    // Only local file rows are checked when includeSdCard is true; cloud rows, and
                    // rows without a uri, go to the else branch and are always kept.
                    if (includeSdCard && uri != null && TextUtils.isEmpty(cloudType)) {
                        File file = new File(uri);
                        // Files on an SD card or USB drive that is currently unavailable are kept
                        // even though they cannot be reached, so unmounting storage does not
                        // remove them. Other files are kept only if they still exist.
                        if (!MusicDataUtils.isSdCardAvailable()
                                && MusicDataUtils.getStoragePath(context).length() > 0
                                && uri.startsWith(MusicDataUtils.getStoragePath(context))) {
                            trackDroplabels.add(trackId);
                        } else if (!MusicDataUtils.isUsbAvailable()
                                && MusicDataUtils.getUsbPath().length() > 0
                                && uri.startsWith(MusicDataUtils.getUsbPath())) {
                            trackDroplabels.add(trackId);
                        } else if (file.exists()) {
                            trackDroplabels.add(trackId);
                        }
                    } else {
                        trackDroplabels.add(trackId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // When nothing is kept, no delete runs at all, so an empty NOT IN list never reaches
            // SQL.
            if (trackDroplabels.size() > 0) {
                StringBuilder deleteWhere = new StringBuilder();
                deleteWhere.append("track_id");
                deleteWhere.append(" NOT IN (");

                for (int i = 0; i < trackDroplabels.size(); i++) {
                    deleteWhere.append(trackDroplabels.get(i));

                    if (i < trackDroplabels.size() - 1) {
                        deleteWhere.append(",");
                    }
                }
                deleteWhere.append(")");
                // Goes through this class's delete method, which opens its own transaction.
                deleted = delete("track", deleteWhere.toString(), null);
            }
        }
        return deleted;
    }

    /**
     * Runs insertPlaylistTracks, including track row creation, in one transaction and returns how
     * many entries were added.
     */
    public final int addTracksToPlaylist(List<TrackSource> tracks, long playlistId) {
        int added = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            added = insertPlaylistTracks(database, tracks, playlistId);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return added;
    }

    /**
     * Runs savePlaylistCover in a transaction and returns the cover row id, or -1 if the database
     * could not be opened.
     */
    public final long setPlaylistCover(long playlistId, byte[] coverArt) {
        long playlistCoverId = -1;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            playlistCoverId = savePlaylistCover(database, playlistId, coverArt);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return playlistCoverId;
    }

    /**
     * Queries the track table with every column. The caller must close the cursor, and null is
     * returned when the database cannot be opened or the query throws.
     */
    public final Cursor queryTracks(String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                cursor = database.query("track", null, selection, selectionArgs,
                        null,
                        null,
                        null);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Only uris under "/storage/MicroSD/" are changed. That prefix is replaced with whatever
     * getStoragePath returns, and the media store is searched for a music row whose data path
     * equals the result. On a match, the uri, audio, album and artist ids and names are copied
     * into the same object that is returned. Without a match, the source comes back unchanged.
     */
    public final PlayListSource refreshPlayListSource(PlayListSource source, Context context) {
        String storagePath = MusicDataUtils.getStoragePath(context);
        String mSDcardString = storagePath;
        String uriString = source.uri;

        if (uriString.startsWith("/storage/MicroSD/")) {
            String replaceString = "/storage/MicroSD/";
            // replaceFirst treats its first argument as a regular expression and the replacement
            // as a pattern in which "$" and "\" are special. The fixed prefix contains no regex
            // characters.
            String newUri = uriString.replaceFirst(replaceString, mSDcardString);

            Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
            String whereClause = MediaStore.Audio.Media.IS_MUSIC
                    + "=1 AND "
                    + MediaStore.Audio.Media.DATA
                    + "=?";
            String[] whereArgs = new String[] {
                newUri
            };
            Cursor cursor = mContext.getContentResolver().query(uri, null, whereClause,
                    whereArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String dataString = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // The row's data path is compared again and the loop stops at the first
                        // exact match.
                        if (dataString != null && dataString.equals(newUri)) {
                            source.uri = newUri;
                            source.audioId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media._ID));
                            source.albumId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            source.album = cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            source.artistId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                            source.artist = cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            Log.d(TAG,
                                    "--updatePlayListSourceByQueryExternalDB->newUri:" + newUri
                                            + "->audio_id:" + source.audioId + "->album_id:"
                                            + source.albumId + "->album:"
                                            + source.album + "->artist_id:" + source.artistId
                                            + "->artist:" + source.artist);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return source;
    }

    /**
     * Same remapping as refreshPlayListSource, applied to a TrackSource: a "/storage/MicroSD/" uri
     * is moved to the current storage path and its media store ids and names are refreshed in
     * place.
     */
    public final TrackSource refreshTrackSource(TrackSource source, Context context) {
        String storagePath = MusicDataUtils.getStoragePath(context);
        String mSDcardString = storagePath;
        String uriString = source.uri;

        if (uriString.startsWith("/storage/MicroSD/")) {
            String replaceString = "/storage/MicroSD/";
            String newUri = uriString.replaceFirst(replaceString, mSDcardString);

            Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
            String whereClause = MediaStore.Audio.Media.IS_MUSIC
                    + "=1 AND "
                    + MediaStore.Audio.Media.DATA
                    + "=?";
            String[] whereArgs = new String[] {
                newUri
            };
            Cursor cursor = mContext.getContentResolver().query(uri, null, whereClause,
                    whereArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String dataString = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        if (dataString != null && dataString.equals(newUri)) {
                            source.uri = newUri;
                            source.audioId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media._ID));
                            source.albumId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                            source.album = cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                            source.artistId = cursor.getLong(cursor
                                    .getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                            source.artist = cursor
                                    .getString(cursor
                                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                            Log.d(TAG,
                                    "--updateTrackSourceByQueryExternalDB->newUri:" + newUri
                                            + "->audio_id:" + source.audioId + "->album_id:"
                                            + source.albumId + "->album:"
                                            + source.album + "->artist_id:" + source.artistId
                                            + "->artist:" + source.artist);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return source;
    }

    /**
     * Copies a platform playlist into the local tables. A playlists row is created and linked
     * through its media store id as text. If that insert fails, for example because the name is
     * already taken, the method returns without importing any tracks. Members are then read from
     * the media store, turned into TrackSources and added through addTracksToPlaylist, which also
     * creates any missing track rows. playlistPath is used only in the log message.
     */
    public final void importPlaylist(Context context, long audioPlaylistId, String playlistName,
            String playlistPath) {
        final String playlistkey = String.valueOf(audioPlaylistId);

        long playlistId = -1;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("playlist_name", playlistName);
            values.put("_content_provider_playlist_id", playlistkey);
            playlistId = database.insert("playlists", null, values);

            database.setTransactionSuccessful();
            database.endTransaction();
        }
        if (playlistId < 0) {
            return;
        }

        List<TrackSource> tracks = new ArrayList<TrackSource>();
        // Uses the platform's members uri for this playlist on the "external" volume; its rows
        // carry the track metadata read below.
        Uri uri = Audio.Playlists.Members.getContentUri("external",
                Long.valueOf(audioPlaylistId));

        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                long audioId;
                String title;
                long albumId;
                String album;
                long artistId;
                String artist;
                String composer;
                long duration;
                long importDateTime;
                String displayName;
                String data;

                do {
                    audioId = cursor.getLong(cursor.getColumnIndex(Audio.Playlists.Members.AUDIO_ID));
                    title = cursor.getString(cursor.getColumnIndex(Audio.Playlists.Members.TITLE));
                    albumId = cursor.getLong(cursor
                            .getColumnIndex(Audio.Playlists.Members.ALBUM_ID));
                    album = cursor.getString(cursor.getColumnIndex(Audio.Playlists.Members.ALBUM));
                    artistId = cursor.getLong(cursor
                            .getColumnIndex(Audio.Playlists.Members.ARTIST_ID));
                    artist = cursor.getString(cursor.getColumnIndex(Audio.Playlists.Members.ARTIST));
                    composer = cursor
                            .getString(cursor.getColumnIndex(Audio.Playlists.Members.COMPOSER));
                    duration = cursor.getLong(cursor.getColumnIndex(Audio.Playlists.Members.DURATION));
                    importDateTime = cursor.getLong(cursor
                            .getColumnIndex(Audio.Playlists.Members.DATE_ADDED));
                    displayName = cursor.getString(cursor
                            .getColumnIndex(Audio.Playlists.Members.DISPLAY_NAME));
                    data = cursor.getString(cursor.getColumnIndex(Audio.Playlists.Members.DATA));

                    // Built as a local track with no cloud fields, so ensureTrackIds matches it by
                    // audio id.
                    TrackSource trackSource = new TrackSource(audioId,
                            null, null, data, title, albumId, album, artistId, artist, composer,
                            null, duration, null, importDateTime, displayName, null, -1, -1);

                    tracks.add(trackSource);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Log.v(TAG, addTracksToPlaylist(tracks, playlistId) + " songs import to " + playlistPath);
    }

    /**
     * Returns the new playlist id, or -1 when the name is already taken or the database could not
     * be opened.
     */
    public final long createPlaylist(String playlistName) {
        long playlistId = -1;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("playlist_name", playlistName);
            playlistId = insertPlaylist(database, playlistName);
            database.setTransactionSuccessful();
            database.endTransaction();
        }

        return playlistId;
    }

    /**
     * Exact name match; returns false when no row matches or when anything throws.
     */
    public final boolean hasPlaylistNamed(String playlistName) {
        boolean hasPlaylRist = false;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                String[] dropLabelArg = new String[1];
                dropLabelArg[0] = String.valueOf(playlistName);
                Cursor cursor = database.query("playlists", null, "playlist_name = ? ",
                        dropLabelArg,
                        null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hasPlaylRist = true;
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return hasPlaylRist;
    }

    /**
     * Returns the number of rows deleted, or 0 on any exception. getReadableDatabase normally
     * hands back the same writable database, which is why a delete can run through it.
     */
    public final int delete(String table, String where, String[] selectionArgs) {
        int deleted = 0;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                deleted = database.delete(table, where, null);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return deleted;
    }

    /**
     * Sorted by name. In SQL, NULL != '' is not true, so playlists with a null name are left out
     * along with those whose name is empty.
     */
    public final Cursor queryPlaylists() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                cursor = database.query("playlists", null,
                        "playlist_name != ''", null,
                        null, null, "playlist_name");
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * The argument is matched against the track_id column, not audio_id. The caller closes the
     * cursor; null is returned on failure.
     */
    public final Cursor queryTrackById(long audioId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                String selection = "track_id"
                        + " = ? ";
                String[] selectionArgs = new String[1];
                selectionArgs[0] = String.valueOf(audioId);
                cursor = database
                        .query("track", null, selection,
                                selectionArgs, null, null, null);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * True when favorite_track has a row for this track_id.
     */
    public final boolean isFavorite(long trackId) {
        boolean playbackIsFavorite = false;
        SQLiteDatabase database = getReadableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            String selection = "track_id"
                    + " = ? ";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = String.valueOf(trackId);
            Cursor cursor = database.query("favorite_track", null, selection,
                    selectionArgs, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    playbackIsFavorite = true;
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return playbackIsFavorite;
    }

    /**
     * Returns track_ids in the same order as the list, creating rows as needed; an empty array
     * means the database could not be opened.
     */
    public final long[] addTracks(List<TrackSource> tracks) {
        long[] trackIds;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            trackIds = ensureTrackIds(database, tracks);
            database.setTransactionSuccessful();
            database.endTransaction();
        } else {
            trackIds = new long[0];
        }
        return trackIds;
    }

    /**
     * Brings stored audio ids into line with the media store by path. A track whose file still
     * exists takes the media store id for its path when its positive stored id differs or its
     * stored id is null. Each change is written through updateTracks in its own transaction, and
     * the number of rows updated is returned.
     */
    public final int syncAudioIds(Context context) {
        int finalUpdated = 0;
        HashMap<String, Long> mediaStoreMaps = TrackActions
                .getAudioIdsByPath(context);
        HashMap<Long, String> updateMap = new HashMap<Long, String>();
        Cursor trackCursor = queryTracks(null, null, null);
        if (trackCursor != null) {
            if (trackCursor.moveToFirst()) {
                do {
                    Long trackId = trackCursor.getLong(trackCursor
                            .getColumnIndex("track_id"));
                    String audioId = trackCursor.getString(trackCursor
                            .getColumnIndex("audio_id"));
                    String path = trackCursor.getString(trackCursor
                            .getColumnIndex("uri"));
                    if (path != null && audioId != null
                            && Long.valueOf(audioId) > 0) {
                        // continue in a do-while jumps to the moveToNext condition, so the loop
                        // still moves on to the next row.
                        if (!new File(path).exists()) {
                            continue;
                        }
                        try {
                            // A path that the media store does not know gives null, and unboxing
                            // it throws. The catch below logs it, and that track keeps its id.
                            long newId = mediaStoreMaps.get(path);
                            Long oldId = Long.parseLong(audioId);
                            // oldId is unboxed for the comparison, so the values are compared as
                            // numbers, not as objects.
                            if (newId > 0 && (oldId != newId)) {
                                Log.d(TAG, "OldId audioId = " + audioId
                                        + " ->  newId = " + newId);
                                updateMap.put(trackId, String.valueOf(newId));
                            }
                        } catch (Exception e) {
                            Log.d(TAG,
                                    "BootHandler syncAudioIdsWithContentProvider exception");
                        }
                    }

                    // A track without an audio id takes the one the media store has for its path
                    if (path != null && audioId == null) {
                        // Tracks whose file no longer exists are skipped, so they keep a null
                        // audio id.
                        if (!new File(path).exists()) {
                            continue;
                        }
                        Long newId = mediaStoreMaps.get(path);
                        if (newId != null) {
                            Log.d(TAG, "Null audioId  ->  newId = " + newId);
                            updateMap.put(trackId, String.valueOf(newId));
                        }
                    }
                } while (trackCursor.moveToNext());
            }
            trackCursor.close();
        }

        if (updateMap.size() > 0) {
            Log.d(TAG, "updateMap size = " + updateMap.size());
            Set<Long> trackIds = updateMap.keySet();
            for (Long trackId : trackIds) {
                StringBuilder selectionBuilder = new StringBuilder();
                String[] updateArgs = null;
                selectionBuilder.append("track_id"
                        + " =? ");
                updateArgs = new String[] {
                    String.valueOf(trackId)
                };
                ContentValues values = new ContentValues();
                values.clear();
                String audioId = updateMap.get(trackId);
                Long newId = null;

                if (audioId != null) {
                    newId = Long.parseLong(audioId);
                    values.put("audio_id", newId);
                    int updated = updateTracks(values, selectionBuilder.toString(),
                            updateArgs);
                    if (updated > 0) {
                        Log.d(TAG, "Update audioId -> " + newId);
                        finalUpdated++;
                    }
                } else {
                    Log.e(TAG, "Update audioId with null");
                }
            }
        }

        return finalUpdated;
    }

    /**
     * The argument is stored as track_id. Returns the new favorite row id, or -1 when the track is
     * already a favorite.
     */
    public final long addFavorite(long audioId) {
        long favoriteId = -1;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            favoriteId = insertFavorite(database, audioId);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return favoriteId;
    }

    public final int removeFromFavorite(long trackId) {
        // Returns 0 or 1, since a track appears at most once in favorite_track.
        return deleteWhereEquals("favorite_track", "track_id", trackId);
    }

    /**
     * The first play inserts a row with the default count of 1, and each later play adds 1.
     */
    public final void addToMostPlayed(long trackId) {
        // The lookup and the insert or increment share one transaction, so the row check and the
        // write happen together.
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            String[] selectionArgs = new String[] { String.valueOf(trackId) };
            Cursor cursor = database.query("most_played", null, "track_id = ? ", selectionArgs,
                    null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("track_id", trackId);
                    database.insert("most_played", null, values);
                } else {
                    // execSQL binds the id through selectionArgs, and counts grows by exactly one.
                    database.execSQL("UPDATE most_played SET counts=counts+1 WHERE track_id = ?",
                            selectionArgs);
                }
                cursor.close();
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Removes every track whose account is the media server's uuid, whatever its cloud type.
     */
    public final int deleteDLNASourceByUUID(String dmsUUID) {
        return deleteWhereEquals("track", "account", dmsUUID);
    }

    public final int deleteAllDLNASources() {
        // Removes every track whose cloud_type is the string "100" and returns the number of rows
        // removed.
        return deleteWhereEquals("track", "cloud_type", "100");
    }

    /**
     * The column name is concatenated into the filter while the value is bound. String.valueOf
     * turns a null value into the text "null". Returns the number of rows deleted, or 0 if the
     * database could not be opened.
     */
    private int deleteWhereEquals(String table, String column, Object value) {
        int rows = 0;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null && database.isOpen()) {
            database.beginTransaction();
            rows = database.delete(table, column + " = ? ", new String[] { String.valueOf(value) });
            database.setTransactionSuccessful();
            database.endTransaction();
        }
        return rows;
    }

    /**
     * Drops local playlists whose linked media store playlist no longer exists, and returns how
     * many deletions were attempted. A null cursor from the platform counts as missing. Playlists
     * without a media store id are never checked, and queryPlaylists leaves out those with empty
     * or null names.
     */
    public final int removeStalePlaylists(Context context) {
        int deleted = 0;
        Cursor playlistCursor = queryPlaylists();
        if (playlistCursor != null) {
            if (playlistCursor.moveToFirst()) {
                do {
                    long playlistId = playlistCursor.getLong(playlistCursor
                            .getColumnIndex("playlist_id"));
                    String mediaId = playlistCursor.getString(playlistCursor
                            .getColumnIndex("_content_provider_playlist_id"));
                    String playlistTitle = playlistCursor.getString(playlistCursor
                            .getColumnIndex("playlist_name"));

                    if (mediaId != null) {
                        Uri uri = Audio.Playlists.EXTERNAL_CONTENT_URI;
                        String[] projection = new String[] {
                            Audio.Playlists._ID
                        };
                        // mediaId comes from the local table and is concatenated into the platform
                        // query as the _ID value.
                        String selection = Audio.Playlists._ID + " = " + mediaId;
                        Cursor cursor = context.getContentResolver().query(uri, projection,
                                selection, null, null);
                        if (cursor == null) {
                            // Remove this playlist
                            deletePlaylist(context, playlistId);
                            deleted++;
                        } else {
                            if (cursor.getCount() == 0) {
                                // Remove this playlist
                                deletePlaylist(context, playlistId);
                                deleted++;
                            }
                            cursor.close();
                        }
                    }
                } while (playlistCursor.moveToNext());
            }
            playlistCursor.close();
        }
        return deleted;
    }

    /**
     * True when a playlists row has this id; false when none does or on any exception.
     */
    public final boolean playlistExists(long playlistId) {
        boolean exists = false;

        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                String[] dropLabelArg = new String[1];
                dropLabelArg[0] = String.valueOf(playlistId);
                Cursor cursor = database.query("playlists",
                        null,
                        "playlist_id" + " = ? ",
                        dropLabelArg,
                        null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        exists = true;
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return exists;
    }

    @Override
    public final void onConfigure(SQLiteDatabase database) {
        // Runs on every open, before onCreate or onUpgrade. With enforcement off, rows holding
        // track_id -1 or ids of deleted rows can still be inserted, and ON UPDATE CASCADE takes no
        // effect.
        database.setForeignKeyConstraintsEnabled(false);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // Creates the six tables of the current schema in the same order that onUpgrade uses.
        database.execSQL(SQL_CREATE_TRACK);
        database.execSQL(SQL_CREATE_FAVORITE);
        database.execSQL(SQL_CREATE_MOST_PLAYED);
        database.execSQL(SQL_CREATE_PLAYLISTS);
        database.execSQL(SQL_CREATE_PLAYLIST_TRACK);
        database.execSQL(SQL_CREATE_PLAYLIST_COVER);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Three paths follow. From 4 or 5 to 6 or 7, the new tables are rebuilt and the data is
        // migrated. From 6 to 7, two columns are added; versions 4 and 5 never reach that branch
        // because the first one catches them. Any other pair drops and recreates the tables,
        // losing their data.
        Log.i(TAG, "AsusMusic Database upgrating from " + oldVersion + " to " + newVersion + "...");

        if ((oldVersion == 4 || oldVersion == 5)
                && (newVersion == 6 || newVersion == 7)) {
            // Only tables with the new names are dropped. The old tables read by the transfer
            // steps (queue, playlist, playlistcover, favorite, most_play) have different names and
            // are still present.
            database.execSQL(DROP_TABLE_TRACK);
            database.execSQL(DROP_TABLE_FAVORITE);
            database.execSQL(DROP_TABLE_MOST_PLAYED);
            database.execSQL(DROP_TABLE_PLAYLISTS);
            database.execSQL(DROP_TABLE_PLAYLIST_TRACK);
            database.execSQL(DROP_TABLE_PLAYLIST_COVER);
            database.execSQL(SQL_CREATE_TRACK);
            database.execSQL(SQL_CREATE_FAVORITE);
            database.execSQL(SQL_CREATE_MOST_PLAYED);
            database.execSQL(SQL_CREATE_PLAYLISTS);
            database.execSQL(SQL_CREATE_PLAYLIST_TRACK);
            database.execSQL(SQL_CREATE_PLAYLIST_COVER);
            long startTime = System.currentTimeMillis();

            Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
            final Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            // Must be built before the transfer steps, because each of them goes through
            // readTrackSource, which reads this map.
            tracksById = TrackSource.mapByAudioId(cursor);
            if (cursor != null) {
                cursor.close();
            }

            Log.i(TAG, "[*]Synchronizing queue...");
            // Each step goes through ensureTrackIds, so a track inserted by an earlier step is
            // reused by the later ones instead of being inserted again.
            writeQueueToPreferences(database);

            Log.i(TAG, "[*] Synchronizing Playlist...");
            transferPlaylists(database);

            Log.i(TAG, "[*]Synchronizing Favorite...");
            transferFavorites(database);

            Log.i(TAG, "[*]Synchronizing MostPlayed...");
            transferMostPlayed(database);

            Log.i(TAG, "[*]Synchronizing Cloud sources...");
            // Runs after the transfers because cloud track rows exist only once those steps have
            // inserted them.
            updateCloudTracks(database);

            clearCaches();
            // The preferences are used only by this migration, so the reference is dropped.
            queuePreferences = null;
            long finishTime = System.currentTimeMillis();

            Log.i(TAG, "[*****] Upgrade finished, takes " + (finishTime - startTime) + " ms");
        } else if ((oldVersion == 4 || oldVersion == 5 || oldVersion == 6)
                && (newVersion == 7)) {
            long startTime = System.currentTimeMillis();

            // Checking first lets the step run again on a table that already has the column
            // without ALTER TABLE failing on a duplicate name.
            if (!columnExists(database, "track", "sample_rate")) {
                Log.d(TAG, "Add sample_rate column to TRACK ++");
                database.execSQL("ALTER TABLE " + "track" + " ADD COLUMN " + "sample_rate"
                        + " INTEGER DEFAULT -1");
                Log.d(TAG, "Add sample_rate column to TRACK --");
            }
            if (!columnExists(database, "track", "bit_rate")) {
                Log.d(TAG, "Add bit_rate column to TRACK ++");
                database.execSQL("ALTER TABLE " + "track" + " ADD COLUMN " + "bit_rate"
                        + " INTEGER DEFAULT -1");
                Log.d(TAG, "Add bit_rate column to TRACK --");
            }

            long finishTime = System.currentTimeMillis();
            Log.i(TAG, "[*****] Upgrade finished upgrade_6_to_7, takes " + (finishTime - startTime) + " ms");
        } else {
            // Reached, for example, when upgrading from 3 to 7; favorites, playlists and play
            // counts are discarded.
            database.execSQL(DROP_TABLE_TRACK);
            database.execSQL(DROP_TABLE_FAVORITE);
            database.execSQL(DROP_TABLE_MOST_PLAYED);
            database.execSQL(DROP_TABLE_PLAYLISTS);
            database.execSQL(DROP_TABLE_PLAYLIST_TRACK);
            database.execSQL(DROP_TABLE_PLAYLIST_COVER);
            onCreate(database);
        }
    }

    /**
     * The provider id is stored as text, so it is bound as a string. Returns the first matching
     * playlist_id, or -1 when none matches or on failure.
     */
    public final long getPlaylistIdByProviderId(long providerId) {
        long playlistId = -1;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();

                String[] providerIdArg = new String[1];
                providerIdArg[0] = String.valueOf(providerId);
                Cursor cursor = database.query("playlists", null,
                        "_content_provider_playlist_id" + " = ? ",
                        providerIdArg,
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        playlistId = cursor
                                .getLong(cursor.getColumnIndex("playlist_id"));
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return playlistId;
    }

    /**
     * Returns the entries of every playlist joined with their track and playlist rows, so the
     * caller sorts them by playlist_id. Tracks on unavailable removable storage are filtered out.
     * Rows are sorted by playlist_order descending, then by entry id ascending. The caller closes
     * the cursor.
     */
    public final Cursor queryPlaylistTracks(Context context) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("playlists_track"
                        + " INNER JOIN track ON (playlists_track.track_id = track.track_id)"
                        + " INNER JOIN playlists ON (playlists_track.playlist_id = playlists.playlist_id)");

                // When storageExclusionClause returns an empty string, SQLiteQueryBuilder adds no
                // WHERE clause and every entry is returned.
                cursor = queryBuilder.query(database, (String[])null,
                        MusicDatabase.storageExclusionClause(context),
                        null, null, null, "playlists_track.playlist_order"
                                + " DESC "
                                + ", " + "playlists_track.playlist_track_id" + " ASC ");
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return cursor;
    }

    /**
     * Returns the stored cover bytes, or null when the playlist has no cover or the query fails.
     */
    public final byte[] getPlaylistCover(long playlistId) {
        byte[] albumArt = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();

                String[] playlistIdArg = new String[1];
                playlistIdArg[0] = String.valueOf(playlistId);
                Cursor cursor = database.query("playlists_cover", null,
                        "playlist_id" + " = ? ",
                        playlistIdArg, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        albumArt = cursor.getBlob(cursor
                                .getColumnIndex("playlist_cover"));
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return albumArt;
    }

    /**
     * Returns "" when the playlist is missing or the query fails.
     */
    public final String getPlaylistName(long playlistId) {
        String playlistName = "";
        try {
            SQLiteDatabase database = getReadableDatabase();
            if (database != null && database.isOpen()) {
                database.beginTransaction();
                String[] playlistIdArg = new String[1];
                playlistIdArg[0] = String.valueOf(playlistId);

                Cursor cursor = database.query("playlists", null,
                        "playlist_id" + " = ? ",
                        playlistIdArg,
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        playlistName = cursor
                                .getString(cursor.getColumnIndex("playlist_name"));
                    }
                    cursor.close();
                }
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        } catch (Exception e) {

        }
        return playlistName;
    }

    /**
     * One-time pass, gated by the "UpdateToM" preference, that moves local tracks from volumes
     * other than externalStorageName and "emulated" to their current media store paths. Each uri
     * is cut to the part after its volume, looked up in tracksByPath, and its uri and audio_id are
     * rewritten. It runs only with read permission and on API 23 or later. The flag is set after
     * the pass whether or not any row changed, so later calls return at once.
     */
    public final void syncDataPaths(Context context) {
        PreferenceStore pps = PreferenceStore.getInstance(context);
        boolean keepTracks = pps.getBoolPref("UpdateToM", false);
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && !keepTracks &&
                Build.VERSION.SDK_INT >= 23) {
            final String TAG = "AsusMusic.DB";
            Log.d(TAG, "[SyncDataPath] Start ");
            Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
            tracksByPath = TrackSource.mapByPath(cursor);
            if (cursor != null) {
                cursor.close();
            }
            try {
                SQLiteDatabase db = getReadableDatabase();
                Cursor trackCursor = queryTracks(null, null, null);
                if (trackCursor != null) {
                    List<String> toUpdate = new ArrayList<String>();
                    HashMap<String, String> oldUri = new HashMap<String, String>();

                    if (trackCursor.moveToFirst()) {
                        do {
                            try {
                                String uriString = trackCursor.getString(trackCursor
                                        .getColumnIndex("uri"));
                                Log.d(TAG, " mSDcardString:  " + externalStorageName);
                                String mSDcardString = new String();
                                StringBuilder uriStringBuilder = new StringBuilder();
                                // For "/storage/ABCD-1234/Music/a.mp3", the split gives "",
                                // "storage", "ABCD-1234", "Music" and "a.mp3". Segment 2 is the
                                // volume and the relative path is "Music/a.mp3". A null uri, or
                                // one with fewer segments, throws, and the catch below skips that
                                // row.
                                String[] uriSplit = uriString.split("/");

                                // Path without its first three segments, e.g. "/storage/<volume>/"
                                for (int i = 3; i < uriSplit.length; i++) {
                                    uriStringBuilder.append(uriSplit[i]);
                                    if (i != uriSplit.length - 1) {
                                        uriStringBuilder.append("/");
                                    }
                                }
                                String relativePath = uriStringBuilder.toString();
                                Log.d(TAG, "uriString:  " + relativePath);
                                String path = uriSplit[2];

                                // Tracks already on the named external volume or on emulated
                                // storage are left as they are.
                                if (path.compareTo(externalStorageName) != 0 &&
                                        path.compareTo("emulated") != 0) {
                                    String cloudType = trackCursor.getString(trackCursor
                                            .getColumnIndex("cloud_type"));
                                    // Only local tracks with no cloud type are queued for an
                                    // update, but the old uri is recorded for every matching row.
                                    if ((uriString != null) && (TextUtils.isEmpty(cloudType))) {
                                        toUpdate.add(relativePath);
                                        Log.i(TAG, " ] OLD : " + uriString);
                                    }
                                    oldUri.put(relativePath, uriString);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "syncDataPath exception= ", e);
                            }

                        } while (trackCursor.moveToNext());
                    }
                    trackCursor.close();

                    // All rewrites share one transaction on the same database.
                    db.beginTransaction();
                    int updated = 0;
                    for (String path : toUpdate) {
                        // Tracks whose relative path the media store does not know keep their old
                        // uri.
                        TrackSource trackSource = tracksByPath.get(path);
                        if (trackSource != null) {
                            StringBuilder selectionBuilder = new StringBuilder();
                            selectionBuilder.append("uri" + " =? ");
                            ContentValues values = new ContentValues();

                            String mSDcardString1 = oldUri.get(path);
                            String trackString = trackSource.uri;
                            // Rows are matched by their old full uri, so every track that holds
                            // that uri is rewritten.
                            String[] updateArgs = {mSDcardString1};
                            Long audioId = trackSource.audioId;

                            values.put("uri", trackString);
                            values.put("audio_id", audioId);

                            Log.w(TAG, " ] NEW : " + trackString);
                            int tempUpdated = db.update("track", values,
                                    selectionBuilder.toString(), updateArgs);
                            updated += tempUpdated;
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    Log.d(TAG, "[SyncDataPath] Update path number: " + updated);
                }
            } catch (Exception e) {
            }
            clearCaches();
            // Setting the flag makes the pass run only once, even if it stopped early because of
            // an exception.
            PreferenceStore.getInstance(context).setBoolPref("UpdateToM", true);
        }
    }
}
