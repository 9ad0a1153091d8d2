/*
 * Stores a music player's play queue, most-played list, favorites, user playlists and playlist
 * cover images in one SQLite database. It keeps the queue's order_idx and each playlist's
 * playlist_order as gap-free positions as rows are added, moved and removed. Most public methods
 * fetch a database from SQLiteOpenHelper into the shared mDB field and run SQL on it directly;
 * cursors they return are closed by the caller. Queue removals are also passed to the playback
 * service through MusicUtils.sService, and deleting tracks also clears matching MediaStore
 * playlist members. An upgrade from schema 4 fills missing file paths from MediaStore, and any
 * other upgrade rebuilds the tables empty.
 */
package com.teltario.music.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.music.MusicUtils;
import com.teltario.music.cfs.CfsUtils;
import com.teltario.music.source.TrackSource;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves schema creation, the schema 4 to 5 migration, and every read and write of
 * the stored lists. Because each method fetches its own database handle, methods can be called in
 * any order without a separate open step.
 */
public class DBHelper extends SQLiteOpenHelper implements CfsUtils.CloudTypes {

    private static final String             TAG = "DBHelper";
    /**
     * SQLiteOpenHelper opens this file by name, so a different name would open a new empty
     * database rather than upgrade the existing one.
     */
    private static final String DATABASE_NAME = "asus_music.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * the stored one is lower. Because this equals VERSION_1_6, a stored version of VERSION_1_5
     * takes the migrating branch.
     */
    private static final int      DATABASE_VERSION = 5;

    /**
     * Table names are joined directly into SQL strings throughout, so they must remain plain
     * identifiers.
     */
    public static final String       TABLE_QUEUE = "queue";
    public static final String  TABLE_MOST_PLAY = "most_play";
    public static final String   TABLE_FAVORITE = "favorite";
    public static final String    TABLE_PLAYLIST = "playlist";
    public static final String TABLE_PLAYLIST_COVER = "playlistcover";

    public static final String KEY_ID           = "_id";
    public static final String KEY_AUDIO_ID     = "audio_id";
    public static final String KEY_CLOUD_ID     = "cloud_id";
    public static final String KEY_CLOUD_UID    = "cloud_uid";
    public static final String KEY_URI          = "uri";
    public static final String KEY_THUMBNAILURI = "thumbnailUri";
    public static final String KEY_TITLE        = "title";
    public static final String KEY_ALBUM        = "album";
    public static final String KEY_ALBUM_ID     = "album_id";
    public static final String KEY_ARTIST       = "artist";
    public static final String KEY_DURATION     = "duration";
    public static final String KEY_LASTMODTIME  = "lastmodifydate";
    public static final String KEY_SIZE         = "size";
    /**
     * A value of 1 marks the queue row that is currently playing and 0 marks every other row.
     * setQueuePosition and the NOW branch of enqueue both clear the old 1 before they set a new
     * one.
     */
    private static final String KEY_STATUS      = "status";
    /**
     * Zero-based position in the queue. Inserts, deletes and moves shift neighbouring rows so that
     * the positions run 0..n-1 with no gaps, and enqueue depends on that when it appends at the
     * row count.
     */
    public static final String KEY_ORDER        = "order_idx";
    /**
     * Set from TrackSource.getPlaylistUid() when a track is queued. removeQueueByPlaylistId
     * matches it against the _id of playlist table rows, so it links a queue entry to the playlist
     * row it came from.
     */
    private static final String KEY_PLAYLIST_UID    = "playlist_uid";
    private static final String KEY_PLAYLIST_ID     = "playlist_id";
    private static final String KEY_PLAYLIST_TITLE  = "playlist_title";
    /**
     * Zero-based position of a track within the rows that share one playlist_id. Each playlist has
     * its own independent 0..n-1 range.
     */
    public static final String KEY_PLAYLIST_ORDER   = "playlist_order";

    /**
     * Replay counter for most_play rows. addMostPlay writes 0 for the first play and adds one for
     * each later play.
     */
    private static final String KEY_TIMES = "times";

    /**
     * The cover column is declared with type "byte" but receives a blob through bindBlob. SQLite
     * type affinity lets the column store it unchanged.
     */
    private static final String KEY_PLAYLIST_COVER   = "playlist_cover"; 

    // column numbers
    public static final int IDX_ID           = 0;
    /**
     * Cursor column positions. They are valid only for "select *" queries because they follow the
     * column order of the CREATE statements below. The values 0 to 12 are shared by the queue,
     * most_play, favorite and playlist tables.
     */
    public static final int IDX_AUDIO_ID     = 1;
    public static final int IDX_CLOUD_ID     = 2;
    public static final int IDX_CLOUD_UID    = 3;
    public static final int IDX_URI          = 4;
    public static final int IDX_THUMBNAILURI = 5;
    public static final int IDX_TITLE        = 6;
    public static final int IDX_ALBUM        = 7;
    public static final int IDX_ALBUM_ID     = 8;
    public static final int IDX_ARTIST       = 9;
    public static final int IDX_DURATION     = 10;
    public static final int IDX_LASTMODTIME  = 11;
    public static final int IDX_SIZE         = 12;
    /**
     * Queue-only positions. status is column 13 and order_idx is column 14 in the queue table,
     * with playlist_uid following at 15.
     */
    public static final int IDX_STATUS       = 13;
    public static final int IDX_ORDER        = 14;
    /**
     * These reuse the numbers 13 to 15 for different columns because the playlist table has
     * playlist_id, playlist_title and playlist_order where the queue has status, order_idx and
     * playlist_uid.
     */
    public static final int IDX_PLAYLIST_ID       = 13;
    public static final int IDX_PLAYLIST_TITLE    = 14;
    public static final int IDX_PLAYLIST_ORDER    = 15;
    /**
     * In most_play, times is the only column after size, so it also sits at position 13.
     */
    public static final int IDX_TIMES    = 13;

    // column numbers
    public static final int IDX_PLAYLIST_COVER_ID    = 0;
    /**
     * Positions in playlistcover, which has only playlist_id at 0 and the cover blob at 1.
     */
    public static final int IDX_PLAYLIST_COVER       = 1;

    // status
    public static final int NOW = 1;
    /**
     * Values for the action argument of enqueue. enqueue tests only for NOW; NEXT, LAST and any
     * other value append to the end of the queue. NOW's value 1 equals the status value that marks
     * the current row.
     */
    public static final int NEXT = 2;
    public static final int LAST = 3;

    /**
     * Stored schema numbers that onUpgrade compares against. VERSION_1_6 equals DATABASE_VERSION.
     */
    public static final int VERSION_1_5 = 4;
    public static final int VERSION_1_6 = 5;

    private static final int LIMIT_NUM = 100;

    /**
     * Shared handle that each method overwrites with a fresh getWritableDatabase or
     * getReadableDatabase result. close() acts on whichever handle was fetched last.
     */
    private SQLiteDatabase mDB;
    /**
     * Used for MediaStore and content provider queries during the upgrade, during enqueue's album
     * and artist fallback, and during deleteTracks.
     */
    private Context context;

    // audio id to file path, filled during the 4 to 5 upgrade
    private HashMap<Long, String> pathAudioIdMap;

    /**
     * Queue rows copy a track's full description so the queue can be rebuilt without MediaStore.
     * Defaults of -1 and 0 apply only when an insert omits the column, not when it binds NULL
     * explicitly.
     */
    private static final String CREATE_TABLE_QUEUE =
        "create table " + TABLE_QUEUE + " ("
                + KEY_ID + " integer primary key autoincrement not null, "
                + KEY_AUDIO_ID + " long default -1, "
                + KEY_CLOUD_ID + " string default null, "
                + KEY_CLOUD_UID + " string default null, "
                + KEY_URI + " string default null, "
                + KEY_THUMBNAILURI + " string default null, "
                + KEY_TITLE + " string default null, "
                + KEY_ALBUM + " string default null, "
                + KEY_ALBUM_ID + " long default -1, "
                + KEY_ARTIST + " string default null, "
                + KEY_DURATION + " long default 0, "
                + KEY_LASTMODTIME + " string default null, "
                + KEY_SIZE + " long default 0, "
                + KEY_STATUS + " integer default 0, "
                + KEY_ORDER + " integer default -1, "
                + KEY_PLAYLIST_UID + " integer default -1 );";

    /**
     * Same track columns as the queue plus a play counter. getMostPlayCursor sorts on that counter
     * in descending order.
     */
    private static final String CREATE_TABLE_MOST_PLAY =
        "create table " + TABLE_MOST_PLAY + " ("
                + KEY_ID + " integer primary key autoincrement not null, "
                + KEY_AUDIO_ID + " long default -1, "
                + KEY_CLOUD_ID + " string default null, "
                + KEY_CLOUD_UID + " string default null, "
                + KEY_URI + " string default null, "
                + KEY_THUMBNAILURI + " string default null, "
                + KEY_TITLE + " string default null, "
                + KEY_ALBUM + " string default null, "
                + KEY_ALBUM_ID + " long default -1, "
                + KEY_ARTIST + " string default null, "
                + KEY_DURATION + " long default 0, "
                + KEY_LASTMODTIME + " string default null, "
                + KEY_SIZE + " long default 0, "
                + KEY_TIMES + " integer default 0 );";

    /**
     * Favorites carry only the shared track columns. Rows are found by audio_id for local tracks
     * and by cloud_uid otherwise.
     */
    private static final String CREATE_TABLE_FAVORITE =
        "create table " + TABLE_FAVORITE + " ("
                + KEY_ID + " integer primary key autoincrement not null, "
                + KEY_AUDIO_ID + " long default -1, "
                + KEY_CLOUD_ID + " string default null, "
                + KEY_CLOUD_UID + " string default null, "
                + KEY_URI + " string default null, "
                + KEY_THUMBNAILURI + " string default null, "
                + KEY_TITLE + " string default null, "
                + KEY_ALBUM + " string default null, "
                + KEY_ALBUM_ID + " long default -1, "
                + KEY_ARTIST + " string default null, "
                + KEY_DURATION + " long default 0, "
                + KEY_LASTMODTIME + " string default null, "
                + KEY_SIZE + " long default 0 );";

    /**
     * Each row is one track in one playlist. No separate playlist table exists: a playlist's id
     * and title are repeated on every one of its rows, so renamePlaylist updates all of them.
     */
    private static final String CREATE_TABLE_PLAYLIST =
        "create table " + TABLE_PLAYLIST + " ("
                + KEY_ID + " integer primary key autoincrement not null, "
                + KEY_AUDIO_ID + " long default -1, "
                + KEY_CLOUD_ID + " string default null, "
                + KEY_CLOUD_UID + " string default null, "
                + KEY_URI + " string default null, "
                + KEY_THUMBNAILURI + " string default null, "
                + KEY_TITLE + " string default null, "
                + KEY_ALBUM + " string default null, "
                + KEY_ALBUM_ID + " long default -1, "
                + KEY_ARTIST + " string default null, "
                + KEY_DURATION + " long default 0, "
                + KEY_LASTMODTIME + " string default null, "
                + KEY_SIZE + " long default 0, "
                + KEY_PLAYLIST_ID + " long default -1, "
                + KEY_PLAYLIST_TITLE + " string default null, "
                + KEY_PLAYLIST_ORDER + " integer default -1 );";
    
    /**
     * No key constrains this table. addCoverSourceToPlaylist keeps one row per playlist by
     * deleting the old row before it inserts.
     */
    private static final String CREATE_TABLE_PLAYLIST_COVER =
            "create table " + TABLE_PLAYLIST_COVER + " ("
                    + KEY_PLAYLIST_ID + " long default -1, "
                    + KEY_PLAYLIST_COVER + " byte default null );";

    /**
     * The database is opened lazily by SQLiteOpenHelper on the first getWritableDatabase or
     * getReadableDatabase call, not here.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the database file has no schema yet. It creates all five tables empty.
        db.execSQL(CREATE_TABLE_QUEUE);
        db.execSQL(CREATE_TABLE_MOST_PLAY);
        db.execSQL(CREATE_TABLE_FAVORITE);
        db.execSQL(CREATE_TABLE_PLAYLIST);
        db.execSQL(CREATE_TABLE_PLAYLIST_COVER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an exact 4 to 5 step keeps existing rows. For example, a stored version of 3 falls
        // to the else branch.
        if ((oldVersion == VERSION_1_5) && (newVersion == VERSION_1_6)) {
            Log.e(TAG, "Update DB");
            upgrade_4_to_5(db);
        } else {
            // This path discards every stored queue, favorite, most-played entry, playlist and
            // cover, then recreates the schema through onCreate.
            db.execSQL("drop table if exists " + TABLE_QUEUE);
            db.execSQL("drop table if exists " + TABLE_MOST_PLAY);
            db.execSQL("drop table if exists " + TABLE_FAVORITE);
            db.execSQL("drop table if exists " + TABLE_PLAYLIST);
            db.execSQL("drop table if exists " + TABLE_PLAYLIST_COVER);
            onCreate(db);
        }
    }

    private void upgrade_4_to_5(SQLiteDatabase db) {
        long startTime = System.currentTimeMillis();
        // The MediaStore lookup runs once here, and the four table passes below all read the
        // resulting map, so it must be filled before any of them run.
        pathAudioIdMap = getAllPathAudioIdMap(context);

        // The four passes touch separate tables and do not depend on each other. The cover table
        // has no track columns and is left unchanged.
        UpgradeQueue_from_4_to_5(db);
        UpgradePlaylist_from_4_to_5(db);
        UpgradeMostPlay_from_4_to_5(db);
        UpgradeFavorites_from_4_to_5(db);

        Log.i(TAG, "[*****] Upgrade finished, takes " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Fills the uri column for queue rows that have a positive audio_id but no uri, taking the
     * path MediaStore reports for that id. Work happens in two phases: collect first, then issue
     * one update per distinct audio id.
     */
    private void UpgradeQueue_from_4_to_5(SQLiteDatabase db) {
        HashMap<String, String> updateMap = new HashMap<String, String>();
        String path;
        String audioId;
        StringBuilder where;
        String[] whereArgs;
        ContentValues values;
        Cursor cursor = null;

        if ((db == null) || (!db.isOpen())) {
            return;
        }

        db.beginTransaction();

        // Any sort order would give the same result here. Only the set of rows that lack a uri
        // matters.
        cursor = db.query(
                TABLE_QUEUE,
                null, null, null, null, null,
                KEY_ORDER);

        db.setTransactionSuccessful();
        db.endTransaction();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URI));
                // audio_id is read as text and parsed. The column defaults to -1, so rows without
                // a local track parse to -1 and are skipped by the test below.
                audioId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_AUDIO_ID));
                if ((path == null) && (Long.valueOf(audioId) > 0)) {
                    String songUri = pathAudioIdMap.get(Long.valueOf(audioId));
                    if (songUri != null) {
                        // Keyed by the audio id string, so several queue entries for the same
                        // track add only one map entry.
                        updateMap.put(audioId, songUri);
                    }
                }
                cursor.moveToNext();
            }

            if (updateMap.size() > 0) {
                // The update matches on audio_id alone. For example, if three rows share audio_id
                // 42 and two of them lack a uri, a single update gives all three rows the
                // MediaStore path.
                for (String id : updateMap.keySet()) {
                    where = new StringBuilder();
                    where.append(KEY_AUDIO_ID + "=?");
                    whereArgs = new String[1];
                    whereArgs[0] = id;
                    values = new ContentValues();
                    values.clear();
                    values.put(KEY_URI, updateMap.get(id));
                    db.update(TABLE_QUEUE, values, where.toString(), whereArgs);
                }
            }
            cursor.close();
        }
    }

    /**
     * Same two-phase fill as the queue pass, applied to playlist rows, with the path matched by
     * audio_id across every playlist.
     */
    private void UpgradePlaylist_from_4_to_5(SQLiteDatabase db) {
        HashMap<String, String> updateMap = new HashMap<String, String>();
        String path;
        String audioId;
        StringBuilder where;
        String[] whereArgs;
        ContentValues values;
        Cursor cursor = null;

        if ((db == null) || (!db.isOpen())) {
            return;
        }

        db.beginTransaction();

        cursor = db.query(
                TABLE_PLAYLIST,
                null, null, null, null, null,
                KEY_PLAYLIST_ID + " DESC");

        db.setTransactionSuccessful();
        db.endTransaction();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URI));
                audioId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_AUDIO_ID));
                if ((path == null) && (Long.valueOf(audioId) > 0)) {
                    String songUri = pathAudioIdMap.get(Long.valueOf(audioId));
                    if (songUri != null) {
                        updateMap.put(audioId, songUri);
                    }
                }
                cursor.moveToNext();
            }

            if (updateMap.size() > 0) {
                for (String id : updateMap.keySet()) {
                    where = new StringBuilder();
                    where.append(KEY_AUDIO_ID + "=?");
                    whereArgs = new String[1];
                    whereArgs[0] = id;
                    values = new ContentValues();
                    values.clear();
                    values.put(KEY_URI, updateMap.get(id));
                    db.update(TABLE_PLAYLIST, values, where.toString(), whereArgs);
                }
            }
            cursor.close();
        }
    }

    /**
     * Same two-phase fill as the queue pass, applied to most_play rows.
     */
    private void UpgradeMostPlay_from_4_to_5(SQLiteDatabase db) {
        HashMap<String, String> updateMap = new HashMap<String, String>();
        String path;
        String audioId;
        StringBuilder where;
        String[] whereArgs;
        ContentValues values;
        Cursor cursor = null;

        if ((db == null) || (!db.isOpen())) {
            return;
        }

        db.beginTransaction();

        cursor = db.query(
                TABLE_MOST_PLAY,
                null, null, null, null, null,
                KEY_TIMES + " DESC");

        db.setTransactionSuccessful();
        db.endTransaction();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URI));
                audioId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_AUDIO_ID));
                if ((path == null) && (Long.valueOf(audioId) > 0)) {
                    String songUri = pathAudioIdMap.get(Long.valueOf(audioId));
                    if (songUri != null) {
                        updateMap.put(audioId, songUri);
                    }
                }
                cursor.moveToNext();
            }

            if (updateMap.size() > 0) {
                for (String id : updateMap.keySet()) {
                    where = new StringBuilder();
                    where.append(KEY_AUDIO_ID + "=?");
                    whereArgs = new String[1];
                    whereArgs[0] = id;
                    values = new ContentValues();
                    values.clear();
                    values.put(KEY_URI, updateMap.get(id));
                    db.update(TABLE_MOST_PLAY, values, where.toString(), whereArgs);
                }
            }
            cursor.close();
        }
    }

    /**
     * Same two-phase fill as the queue pass, applied to favorite rows.
     */
    private void UpgradeFavorites_from_4_to_5(SQLiteDatabase db) {
        HashMap<String, String> updateMap = new HashMap<String, String>();
        String path;
        String audioId;
        StringBuilder where;
        String[] whereArgs;
        ContentValues values;
        Cursor cursor = null;

        if ((db == null) || (!db.isOpen())) {
            return;
        }

        db.beginTransaction();

        cursor = db.query(
                TABLE_FAVORITE,
                null, null, null, null, null,
                KEY_ID + " DESC");

        db.setTransactionSuccessful();
        db.endTransaction();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(KEY_URI));
                audioId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_AUDIO_ID));
                if ((path == null) && (Long.valueOf(audioId) > 0)) {
                    String songUri = pathAudioIdMap.get(Long.valueOf(audioId));
                    if (songUri != null) {
                        updateMap.put(audioId, songUri);
                    }
                }
                cursor.moveToNext();
            }

            if (updateMap.size() > 0) {
                for (String id : updateMap.keySet()) {
                    where = new StringBuilder();
                    where.append(KEY_AUDIO_ID + "=?");
                    whereArgs = new String[1];
                    whereArgs[0] = id;
                    values = new ContentValues();
                    values.clear();
                    values.put(KEY_URI, updateMap.get(id));
                    db.update(TABLE_FAVORITE, values, where.toString(), whereArgs);
                }
            }
            cursor.close();
        }
    }

    /**
     * Builds a map from MediaStore audio _ID to file path (the DATA column) across external
     * storage. Only the _ID and DATA columns of the projection are read.
     */
    public static HashMap<Long, String> getAllPathAudioIdMap(Context context) {
        HashMap<Long, String> map = new HashMap<Long, String>();
        long audio_id;

        final String[] ccols = new String[] {
                MediaStore.Audio.Media._ID,          // 0
                MediaStore.Audio.Media.DATA,         // 1
                MediaStore.Audio.Media.TITLE,        // 2
                MediaStore.Audio.Media.ALBUM,        // 3
                MediaStore.Audio.Media.ALBUM_ID,     // 4
                MediaStore.Audio.Media.ARTIST,       // 5
                MediaStore.Audio.Media.DURATION,     // 6
                MediaStore.Audio.Media.DISPLAY_NAME, // 7
        };
        // Limits the map to entries flagged as music, so a queue row pointing at other audio finds
        // no path and keeps its null uri.
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1";

        Cursor c = MusicUtils.query(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                ccols, where, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        // If the query returns no cursor, the result is an empty map and the upgrade passes update
        // nothing.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    audio_id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    map.put(audio_id, path);
                } while (c.moveToNext());
            }
            c.close();
        }

        return map;
    }

    /**
     * Closes the database object last stored in mDB. Does nothing if no method has fetched one
     * yet.
     */
    @Override
    public void close() {
        if (mDB != null)
            mDB.close();
    }

    /**
     * Inserts each TrackSource from ls into the queue and returns the new rows' _id values in list
     * order. Returns null when ls is null or the database is not open. All inserts and position
     * shifts run in one transaction.
     */
    public long[] enqueue(List ls, int action) {
        if (ls == null)
            return null;

        long[] ids = null;

        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            // The extra reference taken here is released by the mDB.close() at the end of the
            // method, because closing an SQLiteClosable drops one reference.
            mDB.acquireReference();
            mDB.beginTransaction();

            String sql;
            int order_idx = -1;

            Cursor cursor;
            // For NOW, the new tracks go right after the current row and the first of them becomes
            // current, so the old status flag must be found and cleared first.
            if (action == NOW) {
                cursor = mDB.rawQuery(
                        "select * from " + TABLE_QUEUE + " where status = 1", null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    order_idx = cursor.getInt(IDX_ORDER);
                }
                // Opens a gap of ls.size() positions after the current row. For example, with
                // positions 0 to 4, current at 2 and three new tracks, rows 3 and 4 move to 6 and
                // 7.
                if (order_idx > -1) {
                    mDB.execSQL("update " + TABLE_QUEUE
                        + " set " + KEY_ORDER + " = " + KEY_ORDER + " + " + ls.size()
                        + " where " + KEY_ORDER + " > " + order_idx);
                }
                // Clears the old current marker before the loop marks the first inserted row with
                // status 1.
                mDB.execSQL("update " + TABLE_QUEUE + " set " + KEY_STATUS + " = 0 where " + KEY_STATUS + " = 1");
                if (cursor != null)
                    cursor.close();
            }

            // The statement names every column, so any parameter left unbound is stored as NULL
            // rather than as the column default.
            sql = new StringBuilder()
                .append("insert into ")
                .append(TABLE_QUEUE).append("(")
                .append(KEY_ID).append(", ")
                .append(KEY_AUDIO_ID).append(", ")
                .append(KEY_CLOUD_ID).append(", ")
                .append(KEY_CLOUD_UID).append(", ")
                .append(KEY_URI).append(",")
                .append(KEY_THUMBNAILURI).append(",")
                .append(KEY_TITLE).append(",")
                .append(KEY_ALBUM).append(",")
                .append(KEY_ALBUM_ID).append(",")
                .append(KEY_ARTIST).append(",")
                .append(KEY_DURATION).append(",")
                .append(KEY_LASTMODTIME).append(",")
                .append(KEY_SIZE).append(",")
                .append(KEY_STATUS).append(",")
                .append(KEY_ORDER).append(",")
                .append(KEY_PLAYLIST_UID).append(")")
                .append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

            SQLiteStatement stmt = mDB.compileStatement(sql);

            cursor = mDB.query(
                    TABLE_QUEUE,
                    null, null, null, null, null,
                    null);
            // Row count before any insert. Because positions are gap-free, this equals the next
            // free position at the end of the queue.
            int curCount = cursor.getCount();

            ids = new long[ls.size()];

            if (cursor != null) {
                cursor.close();
            }

            for (int i = 0; i < ls.size(); i++) {
                TrackSource source = (TrackSource) ls.get(i);
                // A NULL _id lets the autoincrement primary key choose a new value.
                stmt.bindNull(1);
                stmt.bindLong(2, source.getAudioId());
                Cursor cAudio = null;
                // MediaStore is consulted only when the source lacks an album or an artist. The
                // lookup uses its audio id.
                if (source.getAlbum() == null || source.getArtist() == null) {
                    cAudio = MusicUtils.getAudioCursor(context, source.getAudioId());
                }
                if (source.getCloudId() != null)
                    stmt.bindString(3, source.getCloudId());
                // When the source has no cloud_uid, its cloud_id is stored in both columns so that
                // lookups by cloud_uid still match.
                if (source.getCloudUid() != null)
                    stmt.bindString(4, source.getCloudUid());
                else if (source.getCloudId() != null)
                    stmt.bindString(4, source.getCloudId());
                if (source.getUri() != null)
                    stmt.bindString(5, source.getUri());
                if (source.getThumbnailUri() != null)
                    stmt.bindString(6, source.getThumbnailUri());
                if (source.getTitle() != null)
                    stmt.bindString(7, source.getTitle());
                if (source.getAlbum() != null)
                    stmt.bindString(8, source.getAlbum());
                else if (cAudio != null) {
                    String album = cAudio.getString(cAudio.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    if (album != null)
                        stmt.bindString(8, album);
                }
                if (source.getArtist() != null)
                    stmt.bindString(10, source.getArtist());
                else if (cAudio != null) {
                    String artist = cAudio.getString(cAudio.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    if (artist != null)
                        stmt.bindString(10, artist);
                }
                // Non-positive durations and sizes, and an album id of -1, are left unbound and so
                // are stored as NULL.
                if (source.getDuration() > 0)
                    stmt.bindLong(11, source.getDuration());
                if (source.getLastmodifydate() != null)
                    stmt.bindString(12, source.getLastmodifydate());
                if (source.getSize() > 0)
                    stmt.bindLong(13, source.getSize());
                if (source.getAlbumId() != -1)
                    stmt.bindLong(9, source.getAlbumId());
                // Only the first track of a NOW batch is marked current. Status and order are
                // bound as text, and the integer column affinity stores them as numbers.
                if ((action == NOW) && (i == 0))
                    stmt.bindString(14, "1");
                else
                    stmt.bindString(14, "0");
                long orderIdx;
                // Inserts into the gap only when a current row exists and is not the last one. For
                // example, with current at 2 of 5 rows, the three new tracks get positions 3, 4
                // and 5. With current at 4, or with no current row, they are appended at 5, 6 and
                // 7.
                if ((action == NOW) && (order_idx > -1) && (order_idx < curCount - 1)) {
                    orderIdx = order_idx + 1 + i;
                    stmt.bindString(15, "" + orderIdx);
                } else {
                    orderIdx = curCount + i;
                    stmt.bindString(15, "" + orderIdx);
                }
                stmt.bindString(16, "" + source.getPlaylistUid());
                stmt.execute();
                // Resetting the bindings keeps one track's optional values from being carried into
                // the next track, whose null fields must stay NULL.
                stmt.clearBindings();
                if (cAudio != null)
                    cAudio.close();

                // Finds the inserted row's _id by its position. If no row is found, that entry of
                // ids stays 0.
                cursor = mDB.rawQuery(
                        "select * from " + TABLE_QUEUE + " where order_idx = " + orderIdx, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ids[i] = cursor.getLong(IDX_ID);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            mDB.setTransactionSuccessful();
            mDB.endTransaction();
            mDB.close();
        }

        return ids;
    }

    /**
     * Appends each source to the end of the given playlist and stores playlistname as the title on
     * every new row. All rows are inserted in one transaction.
     */
    public void addSourceToPlaylist(List sources, final long playlistid, final String playlistname) {
        if (sources == null)
            return;

        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {

            mDB.beginTransaction();

            String sql;

            sql = new StringBuilder()
                    .append("insert into ")
                    .append(TABLE_PLAYLIST).append("(")
                    .append(KEY_ID).append(", ")
                    .append(KEY_AUDIO_ID).append(", ")
                    .append(KEY_CLOUD_ID).append(", ")
                    .append(KEY_CLOUD_UID).append(", ")
                    .append(KEY_URI).append(",")
                    .append(KEY_THUMBNAILURI).append(",")
                    .append(KEY_TITLE).append(",")
                    .append(KEY_ALBUM).append(",")
                    .append(KEY_ALBUM_ID).append(",")
                    .append(KEY_ARTIST).append(",")
                    .append(KEY_DURATION).append(",")
                    .append(KEY_LASTMODTIME).append(",")
                    .append(KEY_SIZE).append(",")
                    .append(KEY_PLAYLIST_ID).append(",")
                    .append(KEY_PLAYLIST_TITLE).append(",")
                    .append(KEY_PLAYLIST_ORDER).append(")")
                    .append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

            SQLiteStatement stmt = mDB.compileStatement(sql);

            long max = 0;
            // MAX over an empty set returns one row holding NULL. That NULL is turned into -1
            // below so an empty playlist starts numbering at 0.
            Cursor c1 = mDB.rawQuery(
                    "select max(playlist_order) from " + TABLE_PLAYLIST + " where playlist_id = " + playlistid,
                    null);
            if (c1 != null && c1.getCount() > 0) {
                c1.moveToFirst();
                // If the query returned no cursor, max stays 0 and numbering starts at 1.
                max = c1.isNull(0) ? -1 : c1.getLong(0);
            }
            if (c1 != null)
                c1.close();

            for (int i = 0; i < sources.size(); i++) {
                TrackSource source = (TrackSource) sources.get(i);
                stmt.bindNull(1);
                stmt.bindLong(2, source.getAudioId());
                if (source.getCloudId() != null)
                    stmt.bindString(3, source.getCloudId());
                if (source.getCloudUid() != null)
                    stmt.bindString(4, source.getCloudUid());
                if (source.getUri() != null)
                    stmt.bindString(5, source.getUri());
                if (source.getThumbnailUri() != null)
                    stmt.bindString(6, source.getThumbnailUri());
                if (source.getTitle() != null)
                    stmt.bindString(7, source.getTitle());
                if (source.getAlbum() != null)
                    stmt.bindString(8, source.getAlbum());
                if (source.getArtist() != null)
                    stmt.bindString(10, source.getArtist());
                if (source.getDuration() > 0)
                    stmt.bindLong(11, source.getDuration());
                if (source.getLastmodifydate() != null)
                    stmt.bindString(12, source.getLastmodifydate());
                if (source.getSize() > 0)
                    stmt.bindLong(13, source.getSize());
                if (source.getAlbumId() != -1)
                    stmt.bindLong(9, source.getAlbumId());

                // A playlistid of -1 or a null playlistname leaves the column bound to nothing, so
                // it is stored as NULL rather than the table default.
                if (playlistid != -1)
                    stmt.bindLong(14, playlistid);
                if (playlistname != null)
                    stmt.bindString(15, playlistname);
                // For example, with existing orders 0 to 4, max is 4 and two new tracks get 5 and
                // 6. An empty playlist gives 0 and 1.
                if (max < 0)
                    stmt.bindLong(16, i);
                else
                    stmt.bindLong(16, max + 1 + i);

                stmt.execute();
                stmt.clearBindings();
            }

            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
    }

    /**
     * Replaces the cover for a playlist, so at most one row per playlist_id results from this
     * method. coversoruce must not be null because its length is read. Returns true whenever the
     * database was open.
     */
    public boolean addCoverSourceToPlaylist(final long playlistid, byte[] coversoruce) {
        boolean result = false;
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.beginTransaction();
            // Removing the old row first is what keeps getPlaylistCover from finding a stale
            // image.
            mDB.delete(TABLE_PLAYLIST_COVER, KEY_PLAYLIST_ID + "=" + playlistid, null);
            String sql = new StringBuilder()
                    .append("insert into ")
                    .append(TABLE_PLAYLIST_COVER).append("(")
                    .append(KEY_PLAYLIST_ID).append(", ")
                    .append(KEY_PLAYLIST_COVER).append(")")
                    .append(" values (?, ?)").toString();

            SQLiteStatement stmt = mDB.compileStatement(sql);
            if (playlistid != -1)
                stmt.bindLong(1, playlistid);
            // An empty array leaves the cover NULL, so getPlaylistCover then returns null for this
            // playlist.
            if (coversoruce.length > 0) {
                stmt.bindBlob(2, coversoruce);
            }
            stmt.execute();
            stmt.clearBindings();

            mDB.setTransactionSuccessful();
            mDB.endTransaction();
            result = true;
        }

        return result;
    }
    
    /**
     * Returns the cover blob of the first row stored for the playlist, or null when no row exists
     * or the stored cover is NULL.
     */
    public byte[] getPlaylistCover(long playlistid) {
        mDB = getReadableDatabase();
        byte[] imageByteArray = null;

        if (mDB != null && mDB.isOpen()) {
            Cursor cursor = mDB.rawQuery(
                    "select * from " + TABLE_PLAYLIST_COVER + " where playlist_id = " + playlistid, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                imageByteArray = cursor.getBlob(1);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return imageByteArray;
    }

    /**
     * Makes the row with the given _id the only current queue entry. If no row has that _id, no
     * row remains current.
     */
    public void setQueuePosition(long id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            // Clearing first ensures at most one row carries status 1 after the second update.
            mDB.execSQL("update " + TABLE_QUEUE + " set " + KEY_STATUS + " = 0 where " + KEY_STATUS + " = 1");
            mDB.execSQL("update " + TABLE_QUEUE + " set " + KEY_STATUS + " = 1 where " + KEY_ID + " = " + id);
        }
    }

    /**
     * Returns the order_idx of the current row, or -1 when no row has status 1. If several rows
     * have status 1, the first row the query returns is used.
     */
    public int getQueuePosition() {
        int order_idx = -1;
        mDB = getReadableDatabase();
        if (mDB != null && mDB.isOpen()) {
            Cursor cursor = mDB.rawQuery(
                    "select * from " + TABLE_QUEUE + " where status = 1", null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                order_idx = cursor.getInt(IDX_ORDER);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return order_idx;
    }

    /**
     * Removes the queue entry at a position and closes the gap. For example, deleting 2 from
     * positions 0 to 4 moves 3 and 4 to 2 and 3.
     */
    public void deleteQueue(int order) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.delete(TABLE_QUEUE, KEY_ORDER + "=" + order, null);
            // update order_idx
            mDB.execSQL(
                    "update " + TABLE_QUEUE + " set order_idx = order_idx - 1 where order_idx > " + order);
        }
    }

    /**
     * Same gap closing as deleteQueue, but the row is chosen by _id. Its position is read before
     * the delete because the shift needs it. Does nothing when the _id is absent.
     */
    public void deleteQueueById(int _id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            int order;
            Cursor cursor = mDB.rawQuery(
                    "select * from " + TABLE_QUEUE + " where _id = " + _id, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                order = cursor.getInt(IDX_ORDER);
                mDB.delete(TABLE_QUEUE, KEY_ID + "=" + _id, null);
                // update order_idx
                mDB.execSQL(
                        "update " + TABLE_QUEUE + " set order_idx = order_idx - 1 where order_idx > " + order);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes every queue entry that came from one playlist row. Each removal closes the stored
     * gap and also removes the same position from the playback service's list.
     */
    public void removeQueueByPlaylistUId(int playlist_uid) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            // Paired with the mDB.close() at the end, which releases only this added reference.
            mDB.acquireReference();
            int order = 0;
            // count and temp correct positions that earlier deletions in this loop have shifted
            // down, because the cursor still holds the values read before any deletion.
            int count = 1;
            int temp = 0;
            Cursor cursor = mDB.rawQuery(
                    "select * from " + TABLE_QUEUE + " where playlist_uid = " + playlist_uid, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor != null && !cursor.isAfterLast()) {
                    order = cursor.getInt(IDX_ORDER);
                    // Subtracts the number of rows already removed. For example, with matches
                    // stored at 2, 5 and 7, the loop uses 2, then 5-1=4, then 7-2=5, which are
                    // their true positions at the time each is removed.
                    if (order > temp && !cursor.isFirst()) {
                        order -= count;
                        count++;
                    }
                    temp = order;
                    // The delete matches by _id, so the corrected position is used only for the
                    // shift and the service call.
                    mDB.delete(
                            TABLE_QUEUE, KEY_PLAYLIST_UID + "=" + playlist_uid + " and " + KEY_ID + " =" + cursor.getInt(IDX_ID),
                            null);
                    // update order_idx
                    mDB.execSQL(
                            "update " + TABLE_QUEUE + " set order_idx = order_idx - 1 where order_idx > " + order);
                    try {
                        // A failed remote call is only printed. The stored row is already gone, so
                        // the loop continues with the next match.
                        MusicUtils.sService.removeTracks(order, order);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (cursor != null)
                        cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            mDB.close();
        }
    }

    /**
     * Looks up every row of the playlist and removes the queue entries whose playlist_uid equals
     * each row's _id.
     */
    public void removeQueueByPlaylistId(int playlist_id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            Cursor cursor = mDB.rawQuery(
                    "select * from " + TABLE_PLAYLIST + " where playlist_id = " + playlist_id, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int playlist_uid = cursor.getInt(IDX_ID);
                    removeQueueByPlaylistUId(playlist_uid);
                    cursor.moveToNext();
                }
            }
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Deletes one playlist row, renumbers the rest of its playlist, and removes the queue entries
     * that came from that row. Does nothing if _id does not belong to playlist_id.
     */
    public void deletePlaylistItemById(int _id, long playlist_id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            int order;
            Cursor cursor = mDB.rawQuery(
                    "select * from " + TABLE_PLAYLIST + " where " + KEY_ID + " =" + _id + " and " + KEY_PLAYLIST_ID
                            + " = " + playlist_id, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The position is read before the delete so removefromPlaylist can shift the rows
                // after it down by one.
                order = cursor.getInt(IDX_PLAYLIST_ORDER);
                mDB.delete(TABLE_PLAYLIST, KEY_ID + "=" + _id, null);
                removefromPlaylist(order, playlist_id);
                removeQueueByPlaylistUId(_id);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Sets one row's position with no shifting of other rows. Used after editlistOrder has made
     * room, so the moved row must be identified by _id because its position may now be shared.
     */
    public void updateQueueOrder(long _id, int order) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.execSQL(
                    "update " + TABLE_QUEUE + " set order_idx = " + order + " where " + KEY_ID + " = " + _id);

        }
    }

    /**
     * Shifts the rows between from and to to make room for one moved row, whose new position the
     * caller sets afterwards by _id. For example, moving 5 to 2 turns 2, 3 and 4 into 3, 4 and 5.
     * Moving 2 to 5 turns 3, 4 and 5 into 2, 3 and 4.
     */
    public void editlistOrder(long playlist_id, int from, int to, boolean isplaylist) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            if (isplaylist == false) {
                // The bounds exclude from itself, so the moved row keeps its old value until
                // updateQueueOrder or updatePlaylistOrder gives it to. When from equals to,
                // nothing changes. The queue branch ignores playlist_id.
                if (from > to) {
                    mDB.execSQL("update " + TABLE_QUEUE + " set " + KEY_ORDER + " =" + KEY_ORDER + " +1 "
                            + " where " + KEY_ORDER + "<" + from + " and " + KEY_ORDER + " >= " + to);

                } else if (from < to) {
                    mDB.execSQL("update " + TABLE_QUEUE + " set " + KEY_ORDER + " =" + KEY_ORDER + " -1 "
                            + " where " + KEY_ORDER + "<=" + to + " and " + KEY_ORDER + " > " + from);
                }
            } else {
                // Same shifting rule as the queue branch, limited to rows of one playlist_id.
                if (from > to) {
                    mDB.execSQL("update " + TABLE_PLAYLIST + " set " + KEY_PLAYLIST_ORDER + " ="
                            + KEY_PLAYLIST_ORDER + " +1 "
                            + " where " + KEY_PLAYLIST_ORDER + "<" + from + " and " + KEY_PLAYLIST_ORDER + " >= "
                            + to + " and " + KEY_PLAYLIST_ID + " = " + playlist_id);

                } else if (from < to) {
                    mDB.execSQL("update " + TABLE_PLAYLIST + " set " + KEY_PLAYLIST_ORDER + " ="
                            + KEY_PLAYLIST_ORDER + " -1 "
                            + " where (" + KEY_PLAYLIST_ORDER + "<=" + to + " and " + KEY_PLAYLIST_ORDER + " > "
                            + from + " and " + KEY_PLAYLIST_ID + " = " + playlist_id + " ) ");
                }
            }
        }
    }

    /**
     * Sets one playlist row's position within its playlist. It pairs with editlistOrder the same
     * way updateQueueOrder does.
     */
    public void updatePlaylistOrder(long _id, int order, long playlist_id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.execSQL("update " + TABLE_PLAYLIST + " set " + KEY_PLAYLIST_ORDER + " =" + order
                    + " where " + KEY_ID + "=" + _id + " and " + KEY_PLAYLIST_ID + " = " + playlist_id);
        }
    }

    /**
     * Applies one update to all four track tables. The where clause may therefore name only
     * columns they all share. The cover table is not touched.
     */
    public void updateDB(String whereClause, String[] whereArgs, ContentValues values) {
        if (values != null) {
            mDB = getWritableDatabase();
            if (mDB != null && mDB.isOpen()) {
                mDB.update(TABLE_PLAYLIST, values, whereClause, whereArgs);
                mDB.update(TABLE_FAVORITE, values, whereClause, whereArgs);
                mDB.update(TABLE_MOST_PLAY, values, whereClause, whereArgs);
                mDB.update(TABLE_QUEUE, values, whereClause, whereArgs);
            }
        }
    }

    /**
     * Refreshes the stored stream uri of cloud tracks. For each uid in cloudUids, the content
     * provider's music files are searched, and the uri found is written to every track table row
     * whose cloud_uid matches. cloudUids must not be null.
     */
    public void updateCloudSourceUri(Context ctx, List<String> cloudUids, int cloudType, String token) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            // Each element of cloudUids is queried in turn. Rows are matched on cloud_uid against
            // the provider's cloud_id.
            String cloudUidsString = "cloud_id=?";
            for (String cloudUid : cloudUids) {
            // One provider query per uid, filtered on the cloud_id column and a mimetype of 4.
            Cursor cfsMusicCursor = ctx.getContentResolver().query(DataProviderConstants.ContentUri.FILES_MUSIC,
                    new String[] { "cloud_id", "rawfile_uri" },
                    cloudUidsString + " AND mimetype=4",
                    new String[] { cloudUid },
                    null);
            if (cfsMusicCursor != null) {
                // On an empty result, moveToFirst fails and isAfterLast is true, so the loop body
                // is skipped.
                cfsMusicCursor.moveToFirst();
                while (!cfsMusicCursor.isAfterLast()) {

                    String cloudId = cfsMusicCursor.getString(cfsMusicCursor.getColumnIndex("cloud_id"));
                    String newUri = cfsMusicCursor.getString(cfsMusicCursor.getColumnIndex("rawfile_uri"));
                    // A missing rawfile_uri becomes an empty string, so the stored uri may be
                    // empty or hold only the token suffix.
                    if (newUri == null)
                        newUri = "";
                    StringBuilder uri = new StringBuilder(newUri);
                    // When cloudType is 2 and a token is given, the token is stored inside the uri
                    // as an access_token parameter.
                    if (cloudType == 2 && token != null)
                        uri.append("&access_token=" + token);
                    if (cloudUids.contains(cloudId)) {
                        ContentValues values = new ContentValues();
                        values.clear();
                        values.put(KEY_URI, uri.toString());
                        // The provider's cloud_id is compared with the cloud_uid column, which
                        // enqueue fills from cloud_id when a source has no uid.
                        mDB.update(TABLE_PLAYLIST, values, KEY_CLOUD_UID + "=?", new String[] { cloudId });
                        mDB.update(TABLE_FAVORITE, values, KEY_CLOUD_UID + "=?", new String[] { cloudId });
                        mDB.update(TABLE_MOST_PLAY, values, KEY_CLOUD_UID + "=?", new String[] { cloudId });
                        mDB.update(TABLE_QUEUE, values, KEY_CLOUD_UID + "=?", new String[] { cloudId });
                    }
                    cfsMusicCursor.moveToNext();
                }//END while
                if (cfsMusicCursor != null)
                    cfsMusicCursor.close();
            }
            }
        }
    }

    /**
     * Sets audio_id to -1 on every track table row whose uri equals sourceUri while keeping the
     * uri. isFavorite, deleteFavorite and the upgrade passes treat -1 as having no local audio id,
     * so those rows are then looked up by cloud_uid.
     */
    public void removeDownloadSource(String sourceUri) {
        if (sourceUri != null) {
            mDB = getWritableDatabase();
            if (mDB != null && mDB.isOpen()) {
                long cloud_audioId = -1;
                ContentValues values = new ContentValues();
                values.clear();
                values.put(KEY_AUDIO_ID, cloud_audioId);
                mDB.update(TABLE_PLAYLIST, values, KEY_URI + "=?", new String[] { sourceUri });
                mDB.update(TABLE_FAVORITE, values, KEY_URI + "=?", new String[] { sourceUri });
                mDB.update(TABLE_MOST_PLAY, values, KEY_URI + "=?", new String[] { sourceUri });
                mDB.update(TABLE_QUEUE, values, KEY_URI + "=?", new String[] { sourceUri });
            }
        }
    }

    /**
     * Deletes the playlist row at a position and closes the gap. For example, removing order 1
     * from 0 to 3 of one playlist leaves 0 to 2 and leaves other playlists untouched.
     */
    public void removefromPlaylist(int order, long playlist_id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.delete(
                    TABLE_PLAYLIST, KEY_PLAYLIST_ORDER + "=" + order + " and " + KEY_PLAYLIST_ID + " =" + playlist_id,
                    null);
            mDB.execSQL("update " + TABLE_PLAYLIST + " set " + KEY_PLAYLIST_ORDER + " = " + KEY_PLAYLIST_ORDER
                    + " - 1 " + "where " + KEY_PLAYLIST_ORDER + " > " + order + " and " + KEY_PLAYLIST_ID + " ="
                    + playlist_id);
        }
    }

    /**
     * Sets the title on every row of the playlist, because each row carries its own copy of the
     * title.
     */
    public void renamePlaylist(String rename, long playlist_id) {
        // The title is stored as given because update binds it as a value.
        String s = rename;
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            ContentValues values = new ContentValues();
            values.clear();
            values.put(KEY_PLAYLIST_TITLE, s);
            mDB.update(TABLE_PLAYLIST, values, KEY_PLAYLIST_ID + " = ?",
                    new String[] { String.valueOf(playlist_id) });
        }
    }

    /**
     * Doubles single quotes and prefixes slash, brackets, percent, ampersand, underscore and
     * parentheses with a slash. For example, "50%_a" becomes "50/%/_a". keyWord must not be null.
     */
    public static String sqliteEscape(String keyWord) {
        // The slash is doubled first so the slashes added by the later replacements are not
        // doubled again.
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    /**
     * Removes a playlist's entries from the queue and then deletes its rows. The queue step must
     * come first because it finds the queue entries through the playlist rows' _id values.
     */
    public void deletePlaylist(long playlistId) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            // Matched by the mDB.close() below. removeQueueByPlaylistUId also acquires and
            // releases its own reference while it runs.
            mDB.acquireReference();
            removeQueueByPlaylistId((int) playlistId);
            mDB.delete(TABLE_PLAYLIST, KEY_PLAYLIST_ID + "=" + playlistId, null);
            mDB.close();
        }
    }

    /**
     * Empties the queue, which leaves no current row, so getQueuePosition then returns -1.
     */
    public void clearQueue() {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.execSQL("delete from " + TABLE_QUEUE);
        }
    }

    /**
     * Records one play of a track. If a row for the track already exists, it is replaced with the
     * same _id and a counter one higher; otherwise a new row is added with a count of 0.
     */
    public void addMostPlay(TrackSource source) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.beginTransaction();

            String sql;
            int times = 0;
            Integer _id = null;
            long audio_id = source.getAudioId();
            String cloud_uid = source.getCloudUid();
            // A local track is matched by audio_id, and one without a positive audio_id is matched
            // by cloud_uid. When neither applies, a new row is always inserted.
            if (audio_id > 0) {
                Cursor cursor = mDB.rawQuery(
                        "select * from " + TABLE_MOST_PLAY + " where " + KEY_AUDIO_ID + " = ?",
                        new String[] { String.valueOf(audio_id) });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    _id = cursor.getInt(IDX_ID);
                    times = cursor.getInt(IDX_TIMES) + 1;
                }
                if (cursor != null)
                    cursor.close();
            } else if (cloud_uid != null) {
                Cursor cursor = mDB.rawQuery(
                        "select * from " + TABLE_MOST_PLAY + " where " + KEY_CLOUD_UID + " = ?",
                        new String[] { cloud_uid });
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    _id = cursor.getInt(IDX_ID);
                    times = cursor.getInt(IDX_TIMES) + 1;
                }
                if (cursor != null)
                    cursor.close();
            }

            // Binding the existing _id makes the replace overwrite that row instead of adding a
            // second one. For example, stored times 3 becomes 4.
            sql = new StringBuilder()
                    .append("insert or replace into ")
                    .append(TABLE_MOST_PLAY).append("(")
                    .append(KEY_ID).append(", ")
                    .append(KEY_AUDIO_ID).append(", ")
                    .append(KEY_CLOUD_ID).append(", ")
                    .append(KEY_CLOUD_UID).append(", ")
                    .append(KEY_URI).append(",")
                    .append(KEY_THUMBNAILURI).append(",")
                    .append(KEY_TITLE).append(",")
                    .append(KEY_ALBUM).append(",")
                    .append(KEY_ALBUM_ID).append(",")
                    .append(KEY_ARTIST).append(",")
                    .append(KEY_DURATION).append(",")
                    .append(KEY_LASTMODTIME).append(",")
                    .append(KEY_SIZE).append(",")
                    .append(KEY_TIMES).append(")")
                    .append(" values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

            SQLiteStatement stmt = mDB.compileStatement(sql);
            // A NULL _id gives a new autoincrement row for a track that has not been recorded
            // before.
            if (_id == null)
                stmt.bindNull(1);
            else
                stmt.bindString(1, "" + _id);
            stmt.bindLong(2, source.getAudioId());
            if (source.getCloudId() != null)
                stmt.bindString(3, source.getCloudId());
            if (source.getCloudUid() != null)
                stmt.bindString(4, source.getCloudUid());
            if (source.getUri() != null)
                stmt.bindString(5, source.getUri());
            if (source.getThumbnailUri() != null)
                stmt.bindString(6, source.getThumbnailUri());
            if (source.getTitle() != null)
                stmt.bindString(7, source.getTitle());
            if (source.getAlbum() != null)
                stmt.bindString(8, source.getAlbum());
            if (source.getArtist() != null)
                stmt.bindString(10, source.getArtist());
            if (source.getDuration() > 0)
                stmt.bindLong(11, source.getDuration());
            if (source.getLastmodifydate() != null)
                stmt.bindString(12, source.getLastmodifydate());
            if (source.getSize() > 0)
                stmt.bindLong(13, source.getSize());
            if (source.getAlbumId() != -1)
                stmt.bindLong(9, source.getAlbumId());
            stmt.bindLong(14, times);

            stmt.execute();
            stmt.clearBindings();

            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
    }

    /**
     * Inserts a favorite row unconditionally with a new _id. isFavorite is the method that reports
     * whether a track already has a row.
     */
    public void addFavorite(TrackSource source) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.beginTransaction();

            String sql;

            // As in enqueue, the statement names every column, so the optional fields left unbound
            // below are stored as NULL.
            sql = new StringBuilder()
                    .append("insert into ")
                    .append(TABLE_FAVORITE).append("(")
                    .append(KEY_ID).append(", ")
                    .append(KEY_AUDIO_ID).append(", ")
                    .append(KEY_CLOUD_ID).append(", ")
                    .append(KEY_CLOUD_UID).append(", ")
                    .append(KEY_URI).append(",")
                    .append(KEY_THUMBNAILURI).append(",")
                    .append(KEY_TITLE).append(",")
                    .append(KEY_ALBUM).append(",")
                    .append(KEY_ALBUM_ID).append(",")
                    .append(KEY_ARTIST).append(",")
                    .append(KEY_DURATION).append(",")
                    .append(KEY_LASTMODTIME).append(",")
                    .append(KEY_SIZE).append(")")
                    .append(" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString();

            SQLiteStatement stmt = mDB.compileStatement(sql);
            stmt.bindNull(1);
            stmt.bindLong(2, source.getAudioId());
            if (source.getCloudId() != null)
                stmt.bindString(3, source.getCloudId());
            if (source.getCloudUid() != null)
                stmt.bindString(4, source.getCloudUid());
            if (source.getUri() != null)
                stmt.bindString(5, source.getUri());
            if (source.getThumbnailUri() != null)
                stmt.bindString(6, source.getThumbnailUri());
            if (source.getTitle() != null)
                stmt.bindString(7, source.getTitle());
            if (source.getAlbum() != null)
                stmt.bindString(8, source.getAlbum());
            if (source.getArtist() != null)
                stmt.bindString(10, source.getArtist());
            if (source.getDuration() > 0)
                stmt.bindLong(11, source.getDuration());
            if (source.getLastmodifydate() != null)
                stmt.bindString(12, source.getLastmodifydate());
            if (source.getSize() > 0)
                stmt.bindLong(13, source.getSize());
            if (source.getAlbumId() != -1)
                stmt.bindLong(9, source.getAlbumId());

            stmt.execute();
            stmt.clearBindings();

            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        }
    }

    /**
     * Deletes by audio_id for a local track, or by cloud_uid when the audio id is -1, which is the
     * same choice isFavorite makes.
     */
    public void deleteFavorite(TrackSource source) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            if (source.getAudioId() != -1) {
                mDB.delete(TABLE_FAVORITE, KEY_AUDIO_ID + "= ?",
                        new String[] { String.valueOf(source.getAudioId()) });
            } else {
                mDB.delete(TABLE_FAVORITE, KEY_CLOUD_UID + "= ?", new String[] { source.getCloudUid() });
            }
        }
    }

    /**
     * Deletes every favorite row with this audio id. deleteTracks uses it for each removed track.
     */
    public void deleteFavorite(long id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.delete(TABLE_FAVORITE, KEY_AUDIO_ID + " = ?",
                    new String[] { String.valueOf(id) });
        }
    }

    /**
     * Deletes every favorite row with this cloud uid.
     */
    public void deleteFavorite(String uid) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.delete(TABLE_FAVORITE, KEY_CLOUD_UID + " = ?",
                    new String[] { uid });
        }
    }

    /**
     * Returns true when at least one favorite row matches by audio_id, or by cloud_uid for sources
     * whose audio id is -1. Returns false when the source has neither.
     */
    public boolean isFavorite(TrackSource source) {
        mDB = getReadableDatabase();
        boolean isFavorite = false;
        if (mDB != null && mDB.isOpen()) {
            Cursor cursor = null;
            if (source.getAudioId() != -1) {
                cursor = mDB.rawQuery(
                        "select * from " + TABLE_FAVORITE + " where " + KEY_AUDIO_ID + " = ?",
                        new String[] { String.valueOf(source.getAudioId()) });
            } else if (source.getCloudUid() != null) {
                cursor = mDB.rawQuery(
                        "select * from " + TABLE_FAVORITE + " where " + KEY_CLOUD_UID + " = ?",
                        new String[] { source.getCloudUid() });
            }
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    isFavorite = true;
                } else {
                    isFavorite = false;
                }
                cursor.close();
            }
        }
        return isFavorite;
    }

    /**
     * Removes every most-played row for the audio id.
     */
    public void deleteMostPlay(long id) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.delete(TABLE_MOST_PLAY, KEY_AUDIO_ID + " = ?",
                    new String[] { String.valueOf(id) });
        }
    }

    /**
     * Removes every most-played row for the cloud uid.
     */
    public void deleteMostPlay(String uid) {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.delete(TABLE_MOST_PLAY, KEY_CLOUD_UID + " = ?",
                    new String[] { uid });
        }
    }

    /**
     * Deletes all most-played rows. The table's autoincrement counter is not reset by a delete.
     */
    public void clearMostPlay() {
        mDB = getWritableDatabase();
        if (mDB != null && mDB.isOpen()) {
            mDB.execSQL("delete from " + TABLE_MOST_PLAY);
        }
    }

    /**
     * Returns every queue row sorted by position, so cursor row i has order_idx i when positions
     * are gap-free. The caller must close it.
     */
    public Cursor getQueueCursor() {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            c = mDB.query(
                    TABLE_QUEUE,
                    null, null, null, null, null,
                    KEY_ORDER);
        }
        return c;
    }

    /**
     * Returns the most-played rows with the highest counts first. When MusicUtils.isSDCardMounted
     * is false, rows whose uri starts with the SECONDARY_STORAGE path are left out.
     */
    public Cursor getMostPlayCursor() {
        Cursor c = null;
        mDB = getReadableDatabase();
        if (mDB != null && mDB.isOpen()) {
            if (MusicUtils.isSDCardMounted) {
                c = mDB.query(
                        TABLE_MOST_PLAY,
                        null, null, null, null, null,
                        KEY_TIMES + " DESC");
            } else {
                // The path is used as a LIKE prefix, so any percent or underscore characters in it
                // also act as wildcards.
                String SECONDARY_STORAGE_Path = System.getenv("SECONDARY_STORAGE");
                c = mDB.rawQuery(
                        "select * from " + TABLE_MOST_PLAY + " where " + KEY_URI + " not like '" + SECONDARY_STORAGE_Path
                                + "%' order by " + KEY_TIMES + " DESC", null);
            }
        }
        return c;
    }

    /**
     * Returns favorites newest first by _id, with the same storage filter as getMostPlayCursor.
     */
    public Cursor getFavoriteCursor() {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            if (MusicUtils.isSDCardMounted) {
                c = mDB.query(
                        TABLE_FAVORITE,
                        null, null, null, null, null,
                        KEY_ID + " DESC");
            } else {
                String SECONDARY_STORAGE_Path = System.getenv("SECONDARY_STORAGE");
                c = mDB.rawQuery(
                        "select * from " + TABLE_FAVORITE + " where " + KEY_URI + " not like '" + SECONDARY_STORAGE_Path
                                + "%' order by " + KEY_ID + " DESC", null);
            }
        }
        return c;
    }

    /**
     * Reports whether the queue holds the track. For cloud tracks, audio is compared with the uri
     * column; otherwise it is compared with the audio_id column as text.
     */
    public boolean isAudioPathExist(String audio, boolean isCloud) {
        mDB = getReadableDatabase();
        if (mDB != null && mDB.isOpen()) {
            Cursor cursor;
            if (isCloud) {
                cursor = mDB.rawQuery(
                        "select * from " + TABLE_QUEUE + " where " + KEY_URI + " = ?", new String[] { audio });
            } else {
                cursor = mDB.rawQuery(
                        "select * from " + TABLE_QUEUE + " where " + KEY_AUDIO_ID + " = ?",
                        new String[] { audio });
            }
            boolean exist = cursor != null && cursor.getCount() > 0;
            if (cursor != null)
                cursor.close();
            if (exist) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the queue row with this _id, or an empty cursor. The caller must close it.
     */
    public Cursor getQueueCursorForId(long id) {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            c = mDB.rawQuery(
                    "select * from " + TABLE_QUEUE + " where " + KEY_ID + " = " + id, null);
        }
        return c;
    }

    /**
     * Returns every queue row for the audio id, since a track can be queued more than once.
     */
    public Cursor getQueueCursorForAudioId(long id) {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            c = mDB.rawQuery(
                    "select * from " + TABLE_QUEUE + " where " + KEY_AUDIO_ID + " = " + id, null);
        }
        return c;
    }

    /**
     * Reports whether any queue row has this cloud_uid, and closes its cursor before returning.
     */
    public boolean checkQueueCursorByCloudUId(String cloud_uid) {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            c = mDB.rawQuery(
                    "select * from " + TABLE_QUEUE + " where " + KEY_CLOUD_UID + " = ?", new String[] { cloud_uid });
        }

        boolean exist = !(c == null || c.getCount() <= 0);
        if (c != null)
            c.close();
        return exist;
    }

    /**
     * Returns all playlist rows for all playlists, grouped by descending playlist_id, with the
     * same storage filter as the most-played list.
     */
    public Cursor getPlaylistCursor() {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            if (MusicUtils.isSDCardMounted) {
                c = mDB.query(
                        TABLE_PLAYLIST,
                        null, null, null, null, null,
                        KEY_PLAYLIST_ID + " DESC");
            } else {
                String SECONDARY_STORAGE_Path = System.getenv("SECONDARY_STORAGE");
                c = mDB.rawQuery(
                        "select * from " + TABLE_PLAYLIST + " where " + KEY_URI + " not like '" + SECONDARY_STORAGE_Path
                                + "%' order by " + KEY_PLAYLIST_ID + " DESC", null);
            }
        }
        return c;
    }

    /**
     * Returns one playlist's rows in playlist_order, leaving out secondary-storage tracks when the
     * card is not mounted.
     */
    public Cursor getPlaylistCursorForId(long id) {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            if (MusicUtils.isSDCardMounted) {
                c = mDB.rawQuery(
                        "select * from " + TABLE_PLAYLIST + " where " + KEY_PLAYLIST_ID + " = " + id + " order by "
                                + KEY_PLAYLIST_ORDER, null);
            } else {
                String SECONDARY_STORAGE_Path = System.getenv("SECONDARY_STORAGE");
                c = mDB.rawQuery(
                        "select * from " + TABLE_PLAYLIST + " where " + KEY_URI + " not like '" + SECONDARY_STORAGE_Path
                                + "%' and " + KEY_PLAYLIST_ID + " = " + id + " order by " + KEY_PLAYLIST_ORDER, null);
            }

        }
        return c;
    }

    /**
     * Grouping by album_id returns one row per distinct album in the playlist. Album columns are
     * the same within a group, but the other columns come from whichever row SQLite picks for that
     * group.
     */
    public Cursor getPlaylistAlbumIdsForId(long id) {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            c = mDB.rawQuery(
                    "select * from " + TABLE_PLAYLIST + " where " + KEY_PLAYLIST_ID + " = " + id
                            + " group by " + KEY_ALBUM_ID + " order by "
                            + KEY_PLAYLIST_ORDER, null);
        }
        return c;
    }

    /**
     * Returns the single playlist row with this _id. Despite the parameter name, this is the value
     * queue rows store in playlist_uid.
     */
    public Cursor getPlaylistCursor(long uid) {
        mDB = getReadableDatabase();
        Cursor c = null;
        if (mDB != null && mDB.isOpen()) {
            c = mDB.rawQuery(
                    "select * from " + TABLE_PLAYLIST + " where " + KEY_ID + " = " + uid, null);
        }
        return c;
    }

    /**
     * For each audio id, removes its queue entries (and the service's copies), its most-played and
     * favorite rows, its playlist rows, and its members in the MediaStore playlists that share
     * those playlist ids.
     */
    public void deleteTracks(long[] list) {
        long audioId;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                Cursor c = getQueueCursor();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int move = 0;
                    // Starting at MAX_VALUE makes the first match use its stored position
                    // unchanged.
                    int order = Integer.MAX_VALUE;
                    do {
                        audioId = c.getLong(1);
                        // The cursor is sorted by order_idx, so later matches hold larger stored
                        // positions. For example, matches stored at 1 and 4 are removed at 1 and
                        // then at 4-1=3.
                        if (audioId > 0 && audioId == list[i]) {
                            // rows behind an already removed one have shifted up
                            if (c.getInt(IDX_ORDER) > order) {
                                order = c.getInt(IDX_ORDER) - move;
                            } else {
                                order = c.getInt(IDX_ORDER);
                            }
                            try {
                                // The service removal is attempted first. If it throws, the stored
                                // row is kept and move is not increased.
                                MusicUtils.sService.removeTracks(order, order);
                                deleteQueue(order);
                                move++;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (c.moveToNext());
                    c.close();
                }
                // Both deletions match by audio_id, so every row of the track is removed
                // regardless of how many times it was added.
                deleteMostPlay(list[i]);
                deleteFavorite(list[i]);

                // This cursor goes through the same storage filter as the playlist list, so rows
                // on unmounted secondary storage are not visited.
                c = getPlaylistCursor();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        audioId = c.getLong(1);
                        if (audioId > 0 && audioId == list[i]) {
                            int _id = c.getInt(IDX_ID);
                            long playlist_id = c.getLong(IDX_PLAYLIST_ID);
                            deletePlaylistItemById(_id, playlist_id);
                            if (audioId > 0) {
                                // The app's playlist_id is used as the id of an external
                                // MediaStore playlist, and every member row with this audio id is
                                // deleted from it.
                                Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist_id);
                                ContentResolver resolver = context.getContentResolver();
                                Cursor cursor = resolver.query(uri,
                                        null,
                                        MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ? ",
                                        new String[] { Long.toString(audioId) },
                                        null, null);
                                List<Long> ids = new ArrayList<Long>();
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        ids.add(cursor.getLong(
                                                cursor.getColumnIndex(MediaStore.Audio.Playlists.Members._ID)));
                                    }

                                    // Member ids are collected first and deleted afterwards, so
                                    // the cursor is not read while its rows are being removed.
                                    for (int j = 0; j < ids.size(); j++) {
                                        resolver.delete(
                                                uri,
                                                MediaStore.Audio.Playlists.Members._ID + " = ? ",
                                                new String[] { Long.toString(ids.get(j)) });
                                    }

                                }
                                if (cursor != null)
                                    cursor.close();
                            }
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        }
    }

    /**
     * Same cleanup as the audio-id variant, but matches on cloud_uid and leaves MediaStore
     * playlists unchanged.
     */
    public void deleteTracks(String[] list) {
        String uuid;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                Cursor c = getQueueCursor();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    int move = 0;
                    int order = Integer.MAX_VALUE;
                    do {
                        // Column 3 is cloud_uid. Rows with a NULL uid never match.
                        uuid = c.getString(3);
                        if (uuid != null && uuid.equals(list[i])) {
                            // rows behind an already removed one have shifted up
                            if (c.getInt(IDX_ORDER) > order) {
                                order = c.getInt(IDX_ORDER) - move;
                            } else {
                                order = c.getInt(IDX_ORDER);
                            }
                            try {
                                MusicUtils.sService.removeTracks(order, order);
                                deleteQueue(order);
                                move++;
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (c.moveToNext());
                    c.close();
                }

                // These calls take the String overloads, which match on cloud_uid instead of
                // audio_id.
                deleteMostPlay(list[i]);
                deleteFavorite(list[i]);

                c = getPlaylistCursor();
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Reads cloud_uid from column 3 of the playlist row, whose layout matches
                        // the queue up to that column.
                        uuid = c.getString(3);
                        if (uuid != null && uuid.equals(list[i])) {
                            int _id = c.getInt(IDX_ID);
                            long playlist_id = c.getLong(IDX_PLAYLIST_ID);
                            deletePlaylistItemById(_id, playlist_id);
                        }
                    } while (c.moveToNext());
                    c.close();
                }
            }
        }
    }
}
