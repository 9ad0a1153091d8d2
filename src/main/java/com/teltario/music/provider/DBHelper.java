/*
 * Keeps the app's own SQLite store of tracks, favorites, play counts, playlists, playlist members
 * and playlist covers, and keeps it in step with the platform MediaStore and a cloud file
 * provider. Most public calls get the database from this helper, wrap their work in a transaction
 * and return ids, row counts or cursors. Private do* methods hold the core writes so that code
 * already inside a transaction, such as the upgrade path, can reuse them. Tracks are stored once
 * and referenced by track_id from the other tables, so doInsertTracks must run before any
 * favorite, play-count or playlist-member row is written. An upgrade from schema 4 or 5 rebuilds
 * the tables and copies the old queue, playlists, covers, favorites and play counts, and the queue
 * is carried over only when mTempPreferences is set beforehand.
 */
package com.teltario.music.provider;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.music.MediaPlaybackService;
import com.teltario.music.SharedPreferencesCompat;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.DataUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.service.cloudstorage.dataprovider.DataProviderConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app normally shares one instance obtained from getInstance, although the constructor stays
 * public. The version handed to the superclass decides whether onCreate or onUpgrade runs the
 * first time the file is opened.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AsusMusic.DB";

    public static final String DATABASENAME = "asus_music.db";
    /**
     * Must stay equal to VERSION_2_0, because onUpgrade migrates data only when the new version is
     * exactly that value; any other target wipes every table.
     */
    public static final int CURRENT_VERSION = 6;

    /**
     * Schema versions written by earlier releases; 4 and 5 are the only old versions whose data
     * onUpgrade copies across, and every other old version is dropped and recreated empty.
     */
    public static final int VERSION_1_5 = 4;
    public static final int VERSION_1_6 = 5;
    public static final int VERSION_2_0 = 6;

    /**
     * Application context kept for the upgrade path, which must query MediaStore and the cloud
     * provider from inside onUpgrade, where no other context is passed in.
     */
    private Context mContext = null;

    /**
     * Both paths come from the same colon-separated environment variable: the first entry is taken
     * for the card, the second for the USB disk. Either is null when the variable is unset, and
     * the USB path is also null when only one entry exists.
     */
    public static final String SECONDARY_STORAGE_PATH = getSDCardPath(System.getenv("SECONDARY_STORAGE"));
    public static final String USBDisk_STORAGE_PATH = getUSBDiskPath(System.getenv("SECONDARY_STORAGE"));
    public static final String TABLE_TRACK = "track";
    public static final String TABLE_FAVORITE = "favorite_track";
    public static final String TABLE_MOST_PLAYED = "most_played";
    public static final String TABLE_PLAYLIST = "playlists";
    public static final String TABLE_PLAYLIST_TRACK = "playlists_track";
    public static final String TABLE_PLAYLIST_COVER = "playlists_cover";

    /**
     * Column names of the track table; mColums lists them in the same order in which
     * CREATE_TABLE_TRACK declares them.
     */
    public interface TrackColumns {
        public final static String ID = "track_id";
        public final static String AUDIO_ID = "audio_id";
        public final static String CLOUD_ID = "cloud_id";
        public final static String CLOUD_TYPE = "cloud_type";
        public final static String URI = "uri";
        public final static String TITLE = "title";
        public final static String ALBUM_ID = "album_id";
        public final static String ALBUM = "album";
        public final static String ARTIST_ID = "artist_id";
        public final static String ARTIST = "artist";
        public final static String COMPOSER = "composer";
        public final static String GENRE = "genre";
        public final static String DURATION = "duration";
        public final static String THUMBNAIL_URI = "thumbnail_uri";
        public final static String DATE_ADDED = "date_added";
        public final static String DISPLAY_NAME = "display_name";
        public final static String CLOUD_ACCOUNT = "account";
        public final static String CLOUD_FILE_ID = "cloud_file_id";

        public static final String[] mColums = new String[] {
                ID, AUDIO_ID, CLOUD_ID, CLOUD_TYPE, URI, TITLE, ALBUM_ID, ALBUM,
                ARTIST_ID, ARTIST, COMPOSER, GENRE, DURATION, THUMBNAIL_URI,
                DATE_ADDED, DISPLAY_NAME, CLOUD_ACCOUNT, CLOUD_FILE_ID
        };
    }

    /**
     * A local track keeps its MediaStore id in audio_id and no cloud id; a cloud track leaves
     * audio_id at -1 and sets cloud_id. cloud_id is UNIQUE, and SQLite lets many NULLs share a
     * UNIQUE column, so any number of local rows can coexist while each cloud file appears once.
     * account and cloud_file_id are completed for cloud rows by upgradeCloudTracks during
     * migration.
     */
    private static final String CREATE_TABLE_TRACK = "CREATE TABLE " + TABLE_TRACK + " ("
            + TrackColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TrackColumns.AUDIO_ID + " LONG DEFAULT -1, "
            + TrackColumns.CLOUD_ID + " STRING DEFAULT null UNIQUE, "
            + TrackColumns.CLOUD_TYPE + " STRING DEFAULT null, "
            + TrackColumns.URI + " STRING DEFAULT null, "
            + TrackColumns.TITLE + " STRING DEFAULT null, "
            + TrackColumns.ALBUM_ID + " LONG DEFAULT -1, "
            + TrackColumns.ALBUM + " STRING DEFAULT null, "
            + TrackColumns.ARTIST_ID + " LONG DEFAULT -1, "
            + TrackColumns.ARTIST + " STRING DEFAULT null, "
            + TrackColumns.COMPOSER + " STRING DEFAULT null, "
            + TrackColumns.GENRE + " STRING DEFAULT null, "
            + TrackColumns.DURATION + " LONG DEFAULT 0, "
            + TrackColumns.THUMBNAIL_URI + " STRING DEFAULT null, "
            + TrackColumns.DATE_ADDED + " LONG DEFAULT -1 ,"
            + TrackColumns.DISPLAY_NAME + " STRING DEFAULT null, "
            + TrackColumns.CLOUD_ACCOUNT + " STRING DEFAULT null, "
            + TrackColumns.CLOUD_FILE_ID + " INTEGER DEFAULT -1 "
            +");";

    /**
     * Column names of the favorites table, one row per favorite track.
     */
    public interface FavoriteColumns {
        public final static String ID = "favorite_id";
        public final static String TRACK_ID = "track_id";

        public static final String[] mColums = new String[] {
                ID, TRACK_ID
        };
    }

    /**
     * track_id is UNIQUE, so a second favorite for the same track is refused and
     * SQLiteDatabase.insert returns -1 for it.
     */
    private static final String CREATE_TABLE_FAVORITE = "CREATE TABLE " + TABLE_FAVORITE + " ("
            + FavoriteColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + FavoriteColumns.TRACK_ID + " INTEGER DEFAULT -1 UNIQUE "
            + " REFERENCES " + TABLE_TRACK +  "(" + TrackColumns.ID + ")"
            + "  ON UPDATE CASCADE "
            +");";

    public interface MostPlayedColumns {
        public final static String ID = "most_played_id";
        public final static String TRACK_ID = "track_id";
        public final static String COUNTS = "counts";

        public static final String[] mColums = new String[] {
                ID, TRACK_ID, COUNTS
        };
    }

    /**
     * counts defaults to 1, so addToMostPlayed records a first play by inserting only track_id.
     * track_id is UNIQUE, which keeps exactly one counter row per track.
     */
    private static final String CREATE_TABLE_MOST_PLAYED = "CREATE TABLE " + TABLE_MOST_PLAYED + " ("
            + MostPlayedColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MostPlayedColumns.TRACK_ID + " INTEGER DEFAULT -1 UNIQUE "
            + " REFERENCES " + TABLE_TRACK +  "(" + TrackColumns.ID + ")"
            + "  ON UPDATE CASCADE, "
            + MostPlayedColumns.COUNTS + " INTEGER DEFAULT 1 "
            +");";

    public interface PlayListColumns {
        public final static String ID = "playlist_id";
        public final static String NAME = "playlist_name";
        public final static String CONTENT_PROVIDER_PLAYLIST_ID = "_content_provider_playlist_id";

        public static final String[] mColums = new String[] {
                ID, NAME, CONTENT_PROVIDER_PLAYLIST_ID
        };

    }

    /**
     * Playlist names are UNIQUE, which importPlaylist and insertPlayList rely on to refuse a
     * second playlist of the same name. The content-provider id links a row to a MediaStore
     * playlist and stays null for playlists created only in this store.
     */
    private static final String CREATE_TABLE_PLAYLIST = "CREATE TABLE " + TABLE_PLAYLIST + " ("
            + PlayListColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PlayListColumns.NAME + " STRING DEFAULT null UNIQUE, "
            + PlayListColumns.CONTENT_PROVIDER_PLAYLIST_ID + " STRING DEFAULT null "
            +");";

    public interface PlayListTrackColumns {
        public final static String ID = "playlist_track_id";
        public final static String PLAYLIST_ID = "playlist_id";
        public final static String TRACK_ID = "track_id";
        public final static String ORDER = "playlist_order";

        public static final String[] mColums = new String[] {
                ID, PLAYLIST_ID, TRACK_ID, ORDER
        };
    }

    /**
     * Member rows have no UNIQUE constraint, so one track may appear several times in a playlist.
     * playlist_order defaults to 0, and the inserts in this class never set it.
     */
    private static final String CREATE_TABLE_PLAYLIST_TRACK = "CREATE TABLE "
            + TABLE_PLAYLIST_TRACK + " ("
            + PlayListTrackColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PlayListTrackColumns.TRACK_ID + " INTEGER DEFAULT -1 "
            + " REFERENCES " + TABLE_TRACK +  "(" + TrackColumns.ID + ")"
            + "  ON UPDATE CASCADE, "
            + PlayListTrackColumns.PLAYLIST_ID + " INTEGER DEFAULT -1 "
            + " REFERENCES " + TABLE_PLAYLIST +  "(" + PlayListColumns.ID + ")"
            + "  ON UPDATE CASCADE, "
            + PlayListTrackColumns.ORDER + " INTEGER DEFAULT 0 "
            +");";

    public interface PlaylistCoverColumns {
        public final static String ID = "playlist_cover_id";
        public final static String PLAYLIST_ID = "playlist_id";
        public final static String PLAYLIST_COVER = "playlist_cover";
    }

    /**
     * doSetPlaylistCover keeps one cover per playlist by updating an existing row rather than
     * inserting a second one; the image is stored as the raw byte array passed in.
     */
    private static final String CREATE_TABLE_PLAYLIST_COVER = "CREATE TABLE "
            + TABLE_PLAYLIST_COVER + " ("
            + PlaylistCoverColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + PlaylistCoverColumns.PLAYLIST_ID + " INTEGER DEFAULT -1 "
            + " REFERENCES " + TABLE_PLAYLIST +  "(" + PlayListColumns.ID + ")"
            + "  ON UPDATE CASCADE, "
            + PlaylistCoverColumns.PLAYLIST_COVER + " BYTE DEFAULT null "
            +");";

    public interface RecentStoreColumns {

        public static final String NAME = "albumhistory";
        public static final String ID = "albumid";
        public static final String TIMEPLAYED = "timeplayed";
        public static final String ALBUMNAME = "itemname";
        public static final String ARTISTNAME = "artistname";
        public static final String ALBUMYEAR = "albumyear";
        public static final String ALBUMSONGCOUNT = "albumsongcount";
    }

    /**
     * Only records the context; the superclass opens the file lazily on the first
     * getReadableDatabase or getWritableDatabase call, and that is when onCreate or onUpgrade
     * runs.
     */
    public DBHelper(Context context) {
        super(context, DATABASENAME, null, CURRENT_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Referenced tables are created before the tables that point at them: tracks before
        // favorites, play counts and members, and playlists before members and covers.
        db.execSQL(CREATE_TABLE_TRACK);
        db.execSQL(CREATE_TABLE_FAVORITE);
        db.execSQL(CREATE_TABLE_MOST_PLAYED);
        db.execSQL(CREATE_TABLE_PLAYLIST);
        db.execSQL(CREATE_TABLE_PLAYLIST_TRACK);
        db.execSQL(CREATE_TABLE_PLAYLIST_COVER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Migrate from 1.5/1.6 to 2.0, otherwise drop old tables and re-create them
        Log.i(TAG, "AsusMusic Database upgrating from " + oldVersion + " to "
                + newVersion + "...");

        // Example: a device on schema 5 opening with version 6 takes the migration and keeps its
        // data; a device on schema 3 takes the else branch and loses all stored tracks, favorites,
        // play counts and playlists.
        if ((oldVersion == VERSION_1_5 || oldVersion == VERSION_1_6)
                && newVersion == VERSION_2_0) {
            upgrade_5_to_6(db);
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOST_PLAYED);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_TRACK);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_COVER);
            onCreate(db);
        }
    }

    /**
     * Runs on every open, before onCreate or onUpgrade. With foreign-key enforcement off, the
     * REFERENCES clauses and their ON UPDATE CASCADE actions are not applied, so deleting a track
     * or playlist leaves the favorite, play-count, member and cover rows that point at it.
     */
    @Override
    public  void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(false);
    }

    private static DBHelper sInstance = null;

    /**
     * Synchronized so two threads asking at the same moment cannot each build a helper. Storing
     * the application context keeps the singleton from holding an activity; the ctx argument of
     * every later call is ignored.
     */
    public static final synchronized DBHelper getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new DBHelper(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Runs doInsertTracks in one transaction. Returns an empty array when the database is not
     * open, otherwise one track id per source in list order, where an entry is -1 when that row
     * could not be inserted.
     */
    public long[] insertTracks(List<TrackSource> sources) {
        SQLiteDatabase db = getWritableDatabase();
        long[] ids = new long[0];
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            ids = doInsertTracks(db, sources);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return ids;
    }

    /**
     * Builds an in-memory index of the existing rows so each source is stored only once, then
     * updates or inserts per source and writes the track id back into source.mTrackId, which
     * doInsertTracksToPlayList reads afterwards.
     */
    private long[] doInsertTracks(SQLiteDatabase db, List<TrackSource> sources) {
        long[] trackIds = new long[sources.size()];
        HashMap<String, Long> trackIdMap = new HashMap<String, Long>();

        String[] columns = new String[] { TrackColumns.ID, TrackColumns.AUDIO_ID,
                TrackColumns.CLOUD_ID };
        // Index keys: a row with a real audio id and no cloud id is keyed by the text of its audio
        // id; any row with a cloud id is keyed by that cloud id. Example: track 7 with audio id 12
        // and no cloud id gives key "12" for 7; track 8 with audio id -1 and cloud id X gives key
        // X for 8; a row with audio id -1 and no cloud id gets no key.
        Cursor allTracks = db.query(TABLE_TRACK, columns, null, null, null, null, null);
        if (allTracks != null && allTracks.moveToFirst()) {
            do {
                long track_id = allTracks.getLong(allTracks
                                .getColumnIndex(TrackColumns.ID));
                String auiod_id = allTracks.getString(allTracks
                                .getColumnIndex(TrackColumns.AUDIO_ID));
                String cloud_id = allTracks.getString(allTracks
                                .getColumnIndex(TrackColumns.CLOUD_ID));
                if (!TextUtils.isEmpty(auiod_id)
                        && Long.parseLong(auiod_id) != -1
                        && TextUtils.isEmpty(cloud_id)) {
                    trackIdMap.put(auiod_id, track_id);
                } else if (!TextUtils.isEmpty(cloud_id)){
                    trackIdMap.put(cloud_id, track_id);
                }
            }while(allTracks.moveToNext());
        }
        if (allTracks != null) {
            allTracks.close();
        }

        // Each source is matched through getUniId against those keys. A match rewrites the stored
        // row with the source's values and keeps its id; otherwise a new row is inserted and its
        // id added to the index, so a repeat of the same source later in the list reuses that row.
        for (int i = 0; i < sources.size(); i++) {
                TrackSource source = sources.get(i);
                ContentValues values = TrackSource.getContentValues(source);
                String key = source.getUniId();
                long trackId;
                if (trackIdMap.containsKey(key)) {
                    // Both audio_id and cloud_id are tested because the index mixes both kinds of
                    // key.
                    String where = TrackColumns.AUDIO_ID + "=? OR "
                            + TrackColumns.CLOUD_ID + "=?";
                    String[] selectionArgs = new String[] { key, key };
                    if (db != null && db.isOpen()) {
                        // Android nests this inside any transaction the caller already opened, so
                        // the update is committed only when the outermost transaction ends
                        // successfully.
                        db.beginTransaction();
                        db.update(TABLE_TRACK, values, where,
                                selectionArgs);
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }

                    trackId = trackIdMap.get(key);
                } else {
                    // insert returns -1 on failure; that -1 goes into the index and the result
                    // array, so callers must skip negative ids, as transferQueue_5_to_6 does.
                    trackId = db.insert(TABLE_TRACK, null, values);
                    trackIdMap.put(key, trackId);
                }
                source.mTrackId = trackId;

                trackIds[i] = trackIdMap.get(key);
        }
        return trackIds;
    }

    /**
     * Returns every column of the row with this track_id, or an empty cursor when there is none;
     * null only when the database is not open. The caller owns the cursor and must close it.
     */
    public Cursor getTrackCursorById(long id) {
        Cursor trackCursor = null;
        SQLiteDatabase db = getReadableDatabase();

        if (db != null && db.isOpen()) {
            db.beginTransaction();
            String selection = TrackColumns.ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(id)
            };
            trackCursor = db.query(
                    TABLE_TRACK, null, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return trackCursor;
    }

    /**
     * Generic read of the track table: null columns means all columns and a null selection means
     * every row, which the sync methods use to walk the whole table.
     */
    public Cursor getTrackCursor(
            String[] columns, String selection, String[] selectionArgs) {
        Cursor trackCursor = null;
        SQLiteDatabase db = getReadableDatabase();

        if (db != null && db.isOpen()) {
            db.beginTransaction();
            trackCursor = db.query(
                    TABLE_TRACK, columns, selection, selectionArgs, null, null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return trackCursor;
    }

    /**
     * Returns the number of rows changed, which is 0 when nothing matched or the database is not
     * open.
     */
    public int updateTrack(ContentValues values, String whereClause, String[] whereArgs) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            rows = db.update(TABLE_TRACK, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Re-points stored local tracks at their current MediaStore ids. Rows are matched to
     * MediaStore by file path through MusicUtils.getAllPathAudioIdMap; changes are gathered in
     * updateMap while the cursor is open and written afterwards, one updateTrack call per row.
     * Returns how many rows were actually updated.
     */
    public int syncAudioIdsWithContentProvider(final Context context) {

        HashMap<String, Long> pathAudioIdMap = MusicUtils.getAllPathAudioIdMap(context);
        HashMap<Long, String> updateMap = new HashMap<Long, String>();
        Cursor c = getTrackCursor(null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long track_id = c.getLong(c.getColumnIndex(TrackColumns.ID));
                    String auiod_id = c.getString(c.getColumnIndex(TrackColumns.AUDIO_ID));
                    String path = c.getString(c.getColumnIndex(TrackColumns.URI));

                    // Example: a row with audio id 12 whose file still exists and whose path now
                    // maps to 40 is queued to change to 40. When the path is missing from the map,
                    // unboxing the null lookup throws and the catch skips that row.
                    if (path != null && auiod_id != null && Long.valueOf(auiod_id) > 0) {
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                long new_audioId = pathAudioIdMap.get(path);
                                long old_audioId = Long.parseLong(auiod_id);
                                if (new_audioId > 0 && old_audioId != new_audioId) {
                                    Log.d(TAG, "OldId audioId = " + auiod_id
                                            + " ->  newId = " + new_audioId);
                                    updateMap.put(track_id, String.valueOf(new_audioId));
                                }
                            } catch (Exception e) {
                                // data miss on MediaProvider
                                // ignore it
                                Log.d(TAG, "BootHandler syncAudioIdsWithContentProvider exception");
                            }
                        }
                    }
                    // A row with no audio id gets one only when its file exists and MediaStore
                    // knows the path; the null check here avoids the unboxing failure handled
                    // above.
                    if (path != null && auiod_id == null) {
                        File file = new File(path);
                        if (file.exists() && pathAudioIdMap.get(path) != null) {
                            long new_audioId = pathAudioIdMap.get(path);
                            Log.d(TAG, "Null audioId  ->  newId = " + new_audioId);
                            updateMap.put(track_id, String.valueOf(new_audioId));
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        int updateNum = 0;
        if (updateMap.size() > 0) {
            Log.d(TAG, "updateMap size = " + updateMap.size());
            for (Long track_id : updateMap.keySet()) {
                StringBuilder whereClause = new StringBuilder();
                whereClause.append(TrackColumns.ID + " =? ");
                String[] whereArgs = new String[] { String.valueOf(track_id) };

                ContentValues values = new ContentValues();
                values.clear();

                String audioId = updateMap.get(track_id);
                if (audioId != null) {
                    Long new_audioId = Long.parseLong(audioId);
                    values.put(TrackColumns.AUDIO_ID, new_audioId);
                    int numUpdated = updateTrack(values, whereClause.toString(), whereArgs);
                    if (numUpdated > 0) {
                        Log.d(TAG, "Update audioId -> " + new_audioId);
                        updateNum++;
                    }
                } else {
                    Log.e(TAG, "Update audioId with null");
                }
            }
        }
        return updateNum;
    }

    /**
     * Prunes the track table. Rows with a MediaStore id or a cloud type are kept when they are
     * cloud rows, when checkFileExist is false, when their path is null, when their file exists,
     * or when they lie on an unmounted SD card or USB disk. Every row whose id is not kept is then
     * deleted, including rows that matched neither condition of syncWhere.
     */
    public int syncTracksWithContentProvider(final Context context, boolean checkFileExist) {
        StringBuilder syncWhere = new StringBuilder();
        syncWhere.append(TrackColumns.AUDIO_ID + " != -1 ");
        syncWhere.append(" OR " + TrackColumns.CLOUD_TYPE + " IS NOT NULL ");
        Cursor c = getTrackCursor(null, syncWhere.toString(), null);
        if (c != null) {
            List<Long> trackIds = new ArrayList<Long>();
            if (c.moveToFirst()) {
                do {
                    long track_id = c.getLong(c.getColumnIndex(TrackColumns.ID));
                    long audio_id = c.getLong(c.getColumnIndex(TrackColumns.AUDIO_ID));
                    String path = c.getString(c.getColumnIndex(TrackColumns.URI));
                    String cloud_type = c.getString(c.getColumnIndex(TrackColumns.CLOUD_TYPE));

                    if (checkFileExist && path != null && TextUtils.isEmpty(cloud_type)) {
                        File file = new File(path);
                        // A file on a removed card or disk cannot be tested with exists(), so it
                        // is kept until the volume returns; a path on a mounted volume is kept
                        // only if the file is present.
                        if (!DataUtils.isSdCardMounted()
                                && DataUtils.getSDCardPath().length() > 0
                                && path.startsWith(DataUtils.getSDCardPath())) {
                            trackIds.add(track_id);
                        } else if (!DataUtils.isUSBMounted()
                                && DataUtils.getUSBDiskPath().length() > 0
                                && path.startsWith(DataUtils.getUSBDiskPath())) {
                            trackIds.add(track_id);
                        } else if (file.exists()) {
                            trackIds.add(track_id);
                        }
                    } else {
                        trackIds.add(track_id);
                    }
                }while(c.moveToNext());
            }
            c.close();

            // When nothing is kept, the method returns 0 without deleting anything. Example: kept
            // ids 3, 5 and 9 give the clause track_id NOT IN (3,5,9).
            if (trackIds.size() > 0) {
                StringBuilder where = new StringBuilder();
                where.append(TrackColumns.ID);
                where.append(" NOT IN (");
                for (int i = 0; i < trackIds.size(); i++) {
                    where.append(trackIds.get(i));
                    if (i < trackIds.size() - 1) {
                        where.append(",");
                    }
                }
                where.append(")");
                return delete(TABLE_TRACK, where.toString(), null);
            }
        }
        return 0;
    }

    /**
     * Deletes local playlists whose linked MediaStore playlist no longer exists, going through
     * deletePlayList so any remaining MediaStore copy is removed as well. Playlists with no
     * provider id are left alone. Returns the number of playlists deleted.
     */
    public int syncPlaylistFileWithContentProvider(final Context context) {

        int result = 0;
        Cursor pc = getPlayListCursor();
        if (pc != null) {
            if (pc.moveToFirst()) {
                do {
                    long playlist_id = pc.getLong(pc
                            .getColumnIndex(PlayListColumns.ID));
                    String contentprovider_playlist_id = pc.getString(pc
                            .getColumnIndex(PlayListColumns.CONTENT_PROVIDER_PLAYLIST_ID));
                    String playlist_name = pc.getString(pc
                            .getColumnIndex(PlayListColumns.NAME));

                    if (contentprovider_playlist_id != null) {
                        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                        Cursor plCursor = context.getContentResolver().query(playlistsUri,
                                new String[] { MediaStore.Audio.Playlists._ID,
                                },
                                MediaStore.Audio.Playlists._ID + " = " + contentprovider_playlist_id,
                                null,
                                null);
                        // A null cursor is treated the same as an empty one, so the local playlist
                        // is deleted in both cases.
                        if (plCursor == null) {
                            deletePlayList(context, playlist_id);
                            result++;
                        } else {
                            if (plCursor.getCount() == 0) {
                                deletePlayList(context, playlist_id);
                                result++;
                            }
                            plCursor.close();
                        }
                    }
                } while (pc.moveToNext());
            }
            pc.close();
        }

        return result;
    }

    /**
     * Returns, from the given track ids, the local ones (real audio id and no cloud type) whose
     * file is gone or whose path is null, so they can be dropped from the play queue. Example:
     * list {4, 7} where only track 7's file is missing gives {7}. Returns an empty array when the
     * cursor is null.
     */
    public long[] getRemoveQueueList(Context ctx, long[] list) {

        StringBuilder where = new StringBuilder();
        where.append(TrackColumns.ID);
        where.append(" IN (");
        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        where.append(" AND " + TrackColumns.AUDIO_ID + " != -1 ");
        where.append(" AND " + TrackColumns.CLOUD_TYPE + " IS NULL ");

        long[] fileNotExists = new long[] {};
        List<Long> trackIds = new ArrayList<Long>();
        Cursor c = getTrackCursor(null, where.toString(), null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long track_id = c.getLong(c.getColumnIndex(TrackColumns.ID));
                    long audio_id = c.getLong(c.getColumnIndex(TrackColumns.AUDIO_ID));
                    String path = c.getString(c.getColumnIndex(TrackColumns.URI));

                    if (path != null) {
                        File file = new File(path);
                        if (!file.exists()) {
                            trackIds.add(track_id);
                        }
                    } else {
                        trackIds.add(track_id);
                    }
                } while (c.moveToNext());
            }
            c.close();

            fileNotExists = new long[trackIds.size()];
            for (int i = 0; i < trackIds.size(); i++) {
                Long id = trackIds.get(i);
                fileNotExists[i] = id.longValue();
            }
        }
        return fileNotExists;
    }

    /**
     * Returns the ids from list whose uri does not contain path anywhere, using a substring LIKE
     * match. The result follows the cursor's order, not the order of list.
     */
    public long[] getQueueNotInSDList(Context ctx, long[] list, String path) {

        StringBuilder where = new StringBuilder();
        where.append(TrackColumns.ID);
        where.append(" IN (");
        for (int i = 0; i < list.length; i++) {
            where.append(list[i]);
            if (i < list.length - 1) {
                where.append(",");
            }
        }
        where.append(")");
        where.append(" AND " + TrackColumns.URI + " NOT LIKE '%" + path + "%'");

        long[] notInSDList = new long[] {};
        List<Long> trackIds = new ArrayList<Long>();

        Cursor c = getTrackCursor(null, where.toString(), null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long track_id = c.getLong(c.getColumnIndex(TrackColumns.ID));
                    trackIds.add(track_id);
                } while (c.moveToNext());
            }
            c.close();

            notInSDList = new long[trackIds.size()];
            for (int i = 0; i < trackIds.size(); i++) {
                Long id = trackIds.get(i);
                notInSDList[i] = id.longValue();
            }
        }
        return notInSDList;
    }

    /**
     * True when a favorite row exists for this track_id; false when none exists or the database is
     * not open.
     */
    public boolean isFavorite(long id) {
        boolean isFavorite = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = FavoriteColumns.TRACK_ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(id)
            };
            Cursor c = db.query(
                    TABLE_FAVORITE, null, selection, selectionArgs, null, null, null);
            if (c != null && c.getCount() > 0) {
                isFavorite = true;
            }
            if (c != null) {
                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return isFavorite;
    }

    /**
     * Returns the new favorite row id, or -1 when the track is already a favorite (UNIQUE
     * track_id) or the database is not open.
     */
    public long addToFavorite(long id) {
        long favoriteId = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            favoriteId = doAddToFavorite(db, id);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return favoriteId;
    }

    /**
     * Shared with transferFavorite_5_to_6, which calls it inside the transaction onUpgrade already
     * holds.
     */
    private long doAddToFavorite(SQLiteDatabase db, long id) {
        ContentValues values = new ContentValues();
        values.put(FavoriteColumns.TRACK_ID, id);
        return db.insert(TABLE_FAVORITE, null, values);
    }

    /**
     * Deletes by track_id, not by favorite_id; returns 0 when the track was not a favorite.
     */
    public int removeFromFavorite(long id) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String whereClause = FavoriteColumns.TRACK_ID + " = ? ";
            String[] whereArgs = new String[] {
                    String.valueOf(id)
            };
            rows = db.delete(TABLE_FAVORITE, whereClause, whereArgs);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Joins tracks with favorites so each row carries the full track columns. Newest favorite
     * comes first because favorite_id grows with each insert, and tracks on an unmounted card or
     * disk are hidden through getSDCardWhereString.
     */
    public Cursor getFavoriteCursor() {
        Cursor favoriteCursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_TRACK + " INNER JOIN " + TABLE_FAVORITE + " ON ("
                    + TABLE_TRACK + "." + TrackColumns.ID + " = "
                    + TABLE_FAVORITE + "." + FavoriteColumns.TRACK_ID + ")");

            String orderBy = TABLE_FAVORITE + "."
                    + FavoriteColumns.ID + " DESC ";

            String where = getSDCardWhereString();
            favoriteCursor = qb.query(db, null, where, null, null, null, orderBy);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return favoriteCursor;
    }

    /**
     * A first play inserts a row that takes counts = 1 from the column default; each later play
     * adds 1 in place. Example: three calls for track 9 leave counts at 3. Nothing is written when
     * the lookup cursor is null.
     */
    public void addToMostPlayed(long id) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = MostPlayedColumns.TRACK_ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(id)
            };
            Cursor c = db.query(
                    TABLE_MOST_PLAYED, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                if (c.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put(MostPlayedColumns.TRACK_ID, id);
                    db.insert(TABLE_MOST_PLAYED, null, values);
                } else {
                    String sql = "UPDATE " + TABLE_MOST_PLAYED + " SET "
                            + MostPlayedColumns.COUNTS + "=" + MostPlayedColumns.COUNTS
                            + "+1 WHERE " + MostPlayedColumns.TRACK_ID + " = " + String.valueOf(id);
                    db.execSQL(sql);
                }
                c.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Writes a row with an explicit count for migration; a second call for the same track is
     * refused by the UNIQUE track_id, so the first count stays.
     */
    private void setMostPlayedTimes(SQLiteDatabase db, long id, int count) {

        ContentValues values = new ContentValues();
        values.put(MostPlayedColumns.TRACK_ID, id);
        values.put(MostPlayedColumns.COUNTS, count);
        db.insert(TABLE_MOST_PLAYED, null, values);
    }

    /**
     * Highest counts first, with ties broken by the newer most_played row. LIMIT 300 travels at
     * the end of the order-by text, so at most 300 rows come back.
     */
    public Cursor getMostPlayedCursor() {
        Cursor mostPlayedCursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_TRACK + " INNER JOIN " + TABLE_MOST_PLAYED + " ON ("
                    + TABLE_TRACK + "." + TrackColumns.ID + " = "
                    + TABLE_MOST_PLAYED + "." + MostPlayedColumns.TRACK_ID + ")");
            String orderBy = TABLE_MOST_PLAYED + "."
                    + MostPlayedColumns.COUNTS + " DESC, " + TABLE_MOST_PLAYED + "."
                    + MostPlayedColumns.ID + " DESC " +" LIMIT 300";

            String where = getSDCardWhereString();
            mostPlayedCursor = qb.query(db, null, where, null, null, null, orderBy);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return mostPlayedCursor;
    }

    /**
     * Builds a filter that hides tracks whose uri contains the path of an unmounted SD card or USB
     * disk. Example: card at path P unmounted and USB mounted gives uri NOT LIKE '%P%'; both
     * unmounted joins two such tests with AND; both mounted gives the empty string, which
     * SQLiteQueryBuilder treats as no filter.
     */
    public String getSDCardWhereString() {
        String where = "";

        if (!DataUtils.isSdCardMounted() && DataUtils.getSDCardPath().length()>0) {
            where = TrackColumns.URI + " NOT LIKE '%" + DataUtils.getSDCardPath() + "%'";
            if (!DataUtils.isUSBMounted() && DataUtils.getUSBDiskPath().length()>0) {
               where += " AND " + TrackColumns.URI + " NOT LIKE '%" + DataUtils.getUSBDiskPath() + "%'";
            }
        } else if (!DataUtils.isUSBMounted() && DataUtils.getUSBDiskPath().length()>0) {
            where = TrackColumns.URI + " NOT LIKE '%" + DataUtils.getUSBDiskPath() + "%'";
        }
        return where;
    }

    /**
     * Removes every track whose account column equals the given server id and returns how many
     * rows went.
     */
    public int deleteDLNASourceByUUID(String dmsUUID) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        if (db != null && db.isOpen()) {
            db.beginTransaction();
            String selection = TrackColumns.CLOUD_ACCOUNT + " = ? ";
            String[] selectionArgs = new String[] {
                    dmsUUID
            };
            rows = db.delete(TABLE_TRACK, selection, selectionArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Removes every track whose cloud_type equals the text "100" and returns how many rows went.
     */
    public int deleteAllDLNASources() {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();

        if (db != null && db.isOpen()) {
            db.beginTransaction();
            String selection = TrackColumns.CLOUD_TYPE + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(100)
            };
            rows = db.delete(TABLE_TRACK, selection, selectionArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Creates a playlist with no MediaStore link and returns its id. A name already in use makes
     * the insert return -1 because names are UNIQUE.
     */
    public long insertPlayList(String playlistName) {
        long insertedId = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(PlayListColumns.NAME, playlistName);
            insertedId = doInsertPlaylist(db, playlistName);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return insertedId;
    }

    /**
     * Shared with transferPlaylist_5_to_6, which runs inside the upgrade's transaction.
     */
    private long doInsertPlaylist(SQLiteDatabase db, String playlistName) {
        ContentValues values = new ContentValues();
        values.put(PlayListColumns.NAME, playlistName);
        return db.insert(TABLE_PLAYLIST, null, values);
    }

    /**
     * Like insertPlayList, but also records the MediaStore playlist id, so the sync methods can
     * later find this row by that id. Returns -1 for a duplicate name or when the database is not
     * open.
     */
    public long importPlaylist(String playlistName, String playlistId_content_provider) {
        long insertedId = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(PlayListColumns.NAME, playlistName);
            values.put(PlayListColumns.CONTENT_PROVIDER_PLAYLIST_ID, playlistId_content_provider);
            insertedId = db.insert(TABLE_PLAYLIST, null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return insertedId;
    }

    /**
     * Renames the local row, then, when that row is linked to MediaStore, passes the rename on
     * through MusicUtils.updatePlaylistNameInContentProvider. The return value counts local rows
     * only, not the MediaStore result.
     */
    public int updatePlayListName(Context context, long playlistId, String playlistName) {
        int numUpdated = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(PlayListColumns.NAME, playlistName);
            String where = PlayListColumns.ID + " = " + playlistId;
            numUpdated = db.update(TABLE_PLAYLIST, values, where, null);

            Cursor c = db.query(
                    TABLE_PLAYLIST, null, where, null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String _id = c.getString(c
                            .getColumnIndex(PlayListColumns.CONTENT_PROVIDER_PLAYLIST_ID));
                    String name = c.getString(c
                            .getColumnIndex(PlayListColumns.NAME));

                    if (!TextUtils.isEmpty(_id) && !TextUtils.isEmpty(name)) {
                        long playlist_id_content_provider = Long.parseLong(_id);
                        MusicUtils.updatePlaylistNameInContentProvider(context,
                                playlist_id_content_provider, name, playlistName);
                    }
                }

                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return numUpdated;
    }

    /**
     * Lists playlists with a non-empty name, sorted by name. Rows with a null name are also
     * excluded, since an SQL comparison with NULL is never true.
     */
    public Cursor getPlayListCursor() {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            String where = PlayListColumns.NAME + " != ''";
            cursor = db.query(
                    TABLE_PLAYLIST, null, where, null, null, null, PlayListColumns.NAME);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return cursor;
    }

    /**
     * Returns how many member rows were added; the tracks themselves are inserted or refreshed
     * first, inside the same transaction.
     */
    public  int insertTracksToPlayList(List<TrackSource> sources, long playlistId) {
        int numInserted = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            numInserted = doInsertTracksToPlayList(db, sources, playlistId);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return numInserted;
    }

    /**
     * doInsertTracks must run first because it fills each source's mTrackId, which the member rows
     * then store. A source whose track insert failed carries -1 into its member row.
     */
    private  int doInsertTracksToPlayList(SQLiteDatabase db,
            List<TrackSource> sources, long playlistId) {
        // insert to tracks table
        doInsertTracks(db, sources);

        int numInserted = 0;
        for (TrackSource source : sources) {
            ContentValues values = new ContentValues();
            values.put(PlayListTrackColumns.PLAYLIST_ID, playlistId);
            values.put(PlayListTrackColumns.TRACK_ID, source.mTrackId);
            if (db.insert(TABLE_PLAYLIST_TRACK, null, values) > 0) {
                numInserted++;
            }
        }

        return numInserted;
    }

    /**
     * Returns the members of every playlist at once, joined with track and playlist columns;
     * callers pick out one playlist themselves. Order is playlist_order descending, then member id
     * ascending, so with the default order of 0 members come back in insertion order.
     */
    public Cursor getPlayListTrackCursor() {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_PLAYLIST_TRACK + " INNER JOIN " + TABLE_TRACK + " ON ("
                    + TABLE_PLAYLIST_TRACK + "." + PlayListTrackColumns.TRACK_ID + " = "
                    + TABLE_TRACK + "." + TrackColumns.ID + ") INNER JOIN " + TABLE_PLAYLIST
                    + " ON (" + TABLE_PLAYLIST_TRACK + "." + PlayListTrackColumns.PLAYLIST_ID + " = "
                    + TABLE_PLAYLIST + "." + PlayListColumns.ID + ")");

            String orderBy = TABLE_PLAYLIST_TRACK + "."
                    + PlayListTrackColumns.ORDER + " DESC , " + TABLE_PLAYLIST_TRACK + "."
                    + PlayListTrackColumns.ID + " ASC ";

            String where = getSDCardWhereString();
            cursor = qb.query(db, null, where, null, null, null, orderBy);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return cursor;
    }

    /**
     * Takes a member row id (playlist_track_id), not a track id, so it removes one occurrence of a
     * track from one playlist.
     */
    public int removeTrackFromPlayList(long id) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String whereClause = PlayListTrackColumns.ID + " = ? ";
            String[] whereArgs = new String[] {
                    String.valueOf(id)
            };
            rows = db.delete(TABLE_PLAYLIST_TRACK, whereClause, whereArgs);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * When the row is linked to MediaStore, the MediaStore copy is deleted first, then the local
     * row. Members and cover are not deleted here. Returns the number of local rows deleted.
     */
    public int deletePlayList(Context context, long playlist_id) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            String whereClause = PlayListColumns.ID + " = ? ";
            String[] whereArgs = new String[] {
                    String.valueOf(playlist_id)
            };
            Cursor c = db.query(
                    TABLE_PLAYLIST, null, whereClause, whereArgs, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String _id = c.getString(c
                            .getColumnIndex(PlayListColumns.CONTENT_PROVIDER_PLAYLIST_ID));
                    String name = c.getString(c
                            .getColumnIndex(PlayListColumns.NAME));

                    if (!TextUtils.isEmpty(_id)) {
                        long playlist_id_content_provider = Long.parseLong(_id);
                        int numDelete = MusicUtils.deletePlaylistInContentProvider(
                                context, playlist_id_content_provider);
                        if (numDelete > 0) {
                            Log.i(TAG, "Delete " + name + " in content provider.");
                        }
                    }
                }

                c.close();
            }
            rows = db.delete(TABLE_PLAYLIST, whereClause, whereArgs);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    @Deprecated
    public int deletePlayList(String name) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String whereClause = PlayListColumns.NAME + " = ? ";
            String[] whereArgs = new String[] {
                    name
            };
            rows = db.delete(TABLE_PLAYLIST, whereClause, whereArgs);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * Clears a playlist's members but keeps the playlist row and its cover.
     */
    public int removeAllTracksInPlaylist(long id) {
        int rows = 0;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String whereClause = PlayListTrackColumns.PLAYLIST_ID + " = ? ";
            String[] whereArgs = new String[] {
                    String.valueOf(id)
            };
            rows = db.delete(TABLE_PLAYLIST_TRACK, whereClause, whereArgs);

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rows;
    }

    /**
     * True when a playlist row with this id exists.
     */
    public boolean isPlayListExist(long id) {
        boolean isPlayListExist = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = PlayListColumns.ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(id)
            };
            Cursor c = db.query(
                    TABLE_PLAYLIST, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    isPlayListExist = true;
                }
                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return isPlayListExist;
    }

    /**
     * Returns the local playlist id linked to the given MediaStore playlist id, or -1 when no row
     * is linked. The id is compared against its stored text form.
     */
    public long getPlaylistIdInContentProvider(long cp_playlist_id) {
        long playlist_id = -1;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = PlayListColumns.CONTENT_PROVIDER_PLAYLIST_ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(cp_playlist_id)
            };
            Cursor c = db.query(TABLE_PLAYLIST, null, selection, selectionArgs,
                    null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    playlist_id = c.getLong(c
                                    .getColumnIndex(PlayListColumns.ID));
                }
                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return playlist_id;
    }

    /**
     * True when a local playlist already uses exactly this name, which would make a new insert
     * with that name fail.
     */
    public boolean isPlayListNameExist(String playlist_name) {
        boolean isPlayListExist = false;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = PlayListColumns.NAME + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(playlist_name)
            };
            Cursor c = db.query(
                    TABLE_PLAYLIST, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    isPlayListExist = true;
                }
                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return isPlayListExist;
    }

    /**
     * Asks MediaStore, not the local table, whether a playlist with exactly this name exists.
     */
    public boolean isPlaylistNameExistInContentProvider(final Context context,
            String playlist_name) {
        boolean playlistNameExist = false;

        final ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null,
                MediaStore.Audio.Playlists.NAME + "=?",
                new String[] {
                    playlist_name
                }, null);

        if (c != null) {
            if (c.getCount() > 0) {
                playlistNameExist = true;
            }
            c.close();
        }
        return playlistNameExist;
    }

    /**
     * Returns the cover row id, existing or new; -1 when the database is not open or the insert
     * fails.
     */
    public long setPlaylistCover(long playlistId, byte[] imageByteArray) {
        long insertedId = -1;
        SQLiteDatabase db = getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            insertedId = doSetPlaylistCover(db, playlistId, imageByteArray);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return insertedId;
    }

    /**
     * Acts as an upsert: it looks for a cover row for this playlist, then updates every matching
     * row or inserts one. Example: no row for playlist 4 leads to an insert that returns the new
     * id; an existing row with id 2 is updated and 2 is returned.
     */
    private long doSetPlaylistCover(SQLiteDatabase db, long playlistId, byte[] imageByteArray) {
        long insertedId = -1;
        ContentValues values = new ContentValues();
        values.put(PlaylistCoverColumns.PLAYLIST_ID, playlistId);
        values.put(PlaylistCoverColumns.PLAYLIST_COVER, imageByteArray);

        String selection = PlaylistCoverColumns.PLAYLIST_ID + " = ? ";
        String[] selectionArgs = new String[] {
                String.valueOf(playlistId)
        };

        Cursor c = db.query(TABLE_PLAYLIST_COVER, null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                insertedId = c.getLong(c.getColumnIndex(PlaylistCoverColumns.ID));
            }
            c.close();
        }

        if (insertedId < 0) {
            insertedId = db.insert(TABLE_PLAYLIST_COVER, null, values);
        } else {
            db.update(TABLE_PLAYLIST_COVER, values, selection, selectionArgs);
        }

        return insertedId;
    }

    /**
     * Returns the first cover's bytes for the playlist, or null when it has none or the database
     * is not open.
     */
    public byte[] getPlaylistCover(long playlistId) {
        byte[] imageByteArray = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = PlaylistCoverColumns.PLAYLIST_ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(playlistId)
            };

            Cursor c = db.query(TABLE_PLAYLIST_COVER, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    imageByteArray = c.getBlob(c.getColumnIndex(PlaylistCoverColumns.PLAYLIST_COVER));
                }
                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return imageByteArray;
    }

    /**
     * Mirrors MediaStore playlists into the local table: an unknown MediaStore id is imported
     * together with its members, and a known one has its local name refreshed. Playlists removed
     * from MediaStore are handled by syncPlaylistFileWithContentProvider.
     */
    public void syncPlaylistWithContentProvider(final Context context) {
        final Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor plCursor = context.getContentResolver().query(playlistsUri,
                null,
                null,
                null,
                null);

        if (plCursor != null) {
            Log.v(TAG, "Sync playlist count = " + plCursor.getCount() + "...");
            if (plCursor.moveToFirst()) {
                do {
                    long cp_playlist_id = plCursor.getLong(plCursor
                                    .getColumnIndex(MediaStore.Audio.Playlists._ID));

                    String playlist_name = plCursor.getString(plCursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.NAME));

                    String filepath = plCursor.getString(plCursor
                                    .getColumnIndex(MediaStore.Audio.Playlists.DATA));
                    // Each MediaStore playlist costs one local lookup here, then either an import
                    // or a rename.
                    long playlist_id = getPlaylistIdInContentProvider(cp_playlist_id);
                    if (playlist_id < 0) {
                        importPlaylistToDB(context, cp_playlist_id, playlist_name, filepath);
                    } else {
                        updatePlayListName(context, playlist_id, playlist_name);
                    }
                } while (plCursor.moveToNext());
            }
            plCursor.close();
        }
    }

    /**
     * Creates the local playlist linked to MediaStore id playlist_id, reads that playlist's
     * members from MediaStore, and stores them as tracks and member rows. Returns early, without
     * reading members, when the name is already used locally.
     */
    public void importPlaylistToDB(final Context context, long playlist_id,
            String playlist_name, String filepath) {
        long new_playlist_id = importPlaylist(playlist_name, String.valueOf(playlist_id));
        if (new_playlist_id < 0) {
            Log.w(TAG, "Playlist " + playlist_name + " not imported");
            return;
        }
        List<TrackSource> sources = new ArrayList<TrackSource>();
        Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri(
                "external", Long.valueOf(playlist_id));
        Cursor c = context.getContentResolver().query(playlistUri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long audio_id = c.getLong(c
                            .getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    String songName = c.getString(c
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String albumName = c.getString(c
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    long artistId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                    String artistName = c.getString(c
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String composer = c.getString(c
                            .getColumnIndex(MediaStore.Audio.Media.COMPOSER));
                    long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    long dateAdded = c.getLong(c
                            .getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                    String displayName = c.getString(c
                            .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    String data = c.getString(c
                            .getColumnIndex(MediaStore.Audio.Media.DATA));

                    // Members are built as local tracks: cloud id, cloud type, genre, thumbnail
                    // and account stay null, and the cloud file id is -1.
                    TrackSource source = new TrackSource(audio_id, null, null, data, songName,
                            albumId, albumName, artistId, artistName, composer, null, duration,
                            null, dateAdded, displayName, null, -1);
                    sources.add(source);

                } while (c.moveToNext());
            }

            c.close();
        }
        int numImported = insertTracksToPlayList(sources, new_playlist_id);
        Log.v(TAG, numImported + " songs import to " + filepath);
    }

    /**
     * Returns the empty string when no playlist has this id or the database is not open.
     */
    public String getPlaylistNameById(long playlistId) {
        String playlistName = "";
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();

            String selection = PlayListColumns.ID + " = ? ";
            String[] selectionArgs = new String[] {
                    String.valueOf(playlistId)
            };

            Cursor c = db.query(TABLE_PLAYLIST, null, selection, selectionArgs, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    playlistName = c.getString(c.getColumnIndex(PlayListColumns.NAME));
                }
                c.close();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return playlistName;
    }

    /**
     * Generic read of any table; same return rules as getTrackCursor, and the caller closes the
     * cursor.
     */
    public Cursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String groubBy, String having, String orderBy) {
        Cursor c = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            c = db.query(table, columns, selection, selectionArgs, groubBy, having, orderBy);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return c;
    }

    /**
     * Generic delete; returns rows affected, or 0 when the database is not open.
     * syncTracksWithContentProvider uses it for pruning.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        int rowsAffected = 0;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            rowsAffected = db.delete(table, whereClause, whereArgs);
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return rowsAffected;
    }

    /**
     * Preferences the migrated play queue is written to during the upgrade.
     */
    public static SharedPreferences mTempPreferences = null;

    /**
     * Table names of schema 5, read during migration. They differ from the new names, so the
     * drop-and-create in upgrade_5_to_6 leaves their data in place to be copied.
     */
    private final String VERSION_5_TABLE_FAVORITE = "favorite";
    private final String VERSION_5_TABLE_QUEUE = "queue";
    private final String VERSION_5_TABLE_PLAYLIST = "playlist";
    private final String VERSION_5_TABLE_MOST_PLAY = "most_play";
    private final String VERSION_5_TABLE_PLAYLIST_COVER = "playlistcover";

    /**
     * Queue rows are read in play order, and playlist rows are grouped by playlist and then by
     * position, so each list keeps its track order when copied.
     */
    private final String VERSION_5_TABLE_QUEUE_ORDER_BY = "order_idx";
    private final String VERSION_5_TABLE_PLAYLIST_ORDER_BY = "playlist_id, playlist_order";

    private ProgressDialog mUpgradeDialog;
    /**
     * MediaStore tracks keyed by audio id; filled only for the length of upgrade_5_to_6 so old
     * rows can be rebuilt with current metadata.
     */
    private HashMap<Long, TrackSource> mSourcesMap;

    /**
     * Rebuilds the schema, then copies old data in a fixed order. initSourcesMap must come first
     * because createTrackSourceForVersion_5 reads mSourcesMap, and upgradeCloudTracks must follow
     * the transfers so it sees the cloud rows they inserted. mTempPreferences is cleared at the
     * end, so it must be set again before any later upgrade.
     */
    private void upgrade_5_to_6(SQLiteDatabase db) {
        // Drop the current tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOST_PLAYED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_TRACK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST_COVER);

        // Create tables in 2.0
        db.execSQL(CREATE_TABLE_TRACK);
        db.execSQL(CREATE_TABLE_FAVORITE);
        db.execSQL(CREATE_TABLE_MOST_PLAYED);
        db.execSQL(CREATE_TABLE_PLAYLIST);
        db.execSQL(CREATE_TABLE_PLAYLIST_TRACK);
        db.execSQL(CREATE_TABLE_PLAYLIST_COVER);

        // Transfer the version 5 data into the new tables
        final long startTime = System.currentTimeMillis();

        initSourcesMap();

        Log.i(TAG, "[*]Synchronizing queue...");
        transferQueue_5_to_6(db);

        Log.i(TAG, "[*] Synchronizing Playlist...");
        transferPlaylist_5_to_6(db);

        Log.i(TAG, "[*]Synchronizing Favorite...");
        transferFavorite_5_to_6(db);

        Log.i(TAG, "[*]Synchronizing MostPlayed...");
        transferMostPlayed_5_to_6(db);

        Log.i(TAG, "[*]Synchronizing Cloud sources...");
        upgradeCloudTracks(db);

        releaseSourceMap();

        mTempPreferences = null;

        Log.i(TAG, "[*****] Upgrade finished, takes "
                + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * Loads all external MediaStore audio into mSourcesMap through
     * TrackSource.createTrackSourcesMapFromContentProvider; the cursor is passed on even when null
     * and closed afterwards.
     */
    private void initSourcesMap() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = mContext.getContentResolver().query(uri,
                null, null, null, null);
        mSourcesMap = TrackSource.createTrackSourcesMapFromContentProvider(c);
        if (c != null) {
            c.close();
        }
    }

    private void releaseSourceMap() {
        if (mSourcesMap != null) {
            mSourcesMap.clear();
            mSourcesMap = null;
        }
    }

    /**
     * Completes cloud rows: it collects tracks with audio_id -1 by cloud id, takes the account and
     * file id from cloud-provider music files whose cloud_id matches, and writes each collected
     * source back. Rows with no match in the provider are rewritten with their existing values.
     */
    private void upgradeCloudTracks(SQLiteDatabase db) {
        String where = TrackColumns.AUDIO_ID + " = -1 ";
        Cursor c = db.query(TABLE_TRACK, null, where, null, null, null, null);
        HashMap<String, TrackSource> cloudSourceMap = new HashMap<String, TrackSource>();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    TrackSource source = TrackSource.createTrackSourceFromOneOfCursor(c);
                    String cloud_id = source.mCloudId;

                    cloudSourceMap.put(cloud_id, source);
                } while (c.moveToNext());
            }
            c.close();
        }

        c = getAllCloudFiles(mContext);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    String cloud_id = c.getString(c.getColumnIndex("cloud_id"));

                    int file_id = c.getInt(c.getColumnIndex("_id"));

                    String account = c.getString(c.getColumnIndex("user_id"));

                    TrackSource source = cloudSourceMap.get(cloud_id);
                    if (source != null) {
                        source.mAccount = account;
                        source.mCloudFileId = file_id;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        int numUpdate = 0;
        for (TrackSource source : cloudSourceMap.values()) {
            db.beginTransaction();
            where = TrackColumns.CLOUD_ID + " =? ";
            String[] whereArgs = new String[] {
                    source.mCloudId
            };

            ContentValues values = TrackSource.getContentValues(source);
            int numSuccess = db.update(TABLE_TRACK, values, where, whereArgs);
            numUpdate += numSuccess;
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        Log.v(TAG, "Upgraded cloud source to track table: " + numUpdate);
    }

    /**
     * Queries every music file row of the cloud data provider; the where builder stays empty, so
     * no filter is applied. Returns null when the provider cannot be reached, and the caller must
     * close the cursor.
     */
    public static Cursor getAllCloudFiles(Context ctx) {
        StringBuilder where = new StringBuilder();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(DataProviderConstants.ContentUri.FILES_MUSIC,
                null, where.toString(), null, null);
        return cursor;
    }

    /**
     * Moves the old queue into the track table and saves it as a preference string rather than as
     * a table. Returns 0 without changing anything when mTempPreferences is unset.
     */
    private int transferQueue_5_to_6(SQLiteDatabase db) {

        if (mTempPreferences == null) {
            Log.w(TAG, "Can not write queue to prefrences due to null preferences");
            return 0;
        }

        List<TrackSource> sources = new ArrayList<TrackSource>();
        int numTransferred = 0;
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            Cursor c = db.query(VERSION_5_TABLE_QUEUE, null, null, null, null,
                    null, VERSION_5_TABLE_QUEUE_ORDER_BY);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        TrackSource source = createTrackSourceForVersion_5(c);
                        sources.add(source);
                        numTransferred++;
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        long[] list = doInsertTracks(db, sources);
        SharedPreferences.Editor ed = mTempPreferences.edit();
        StringBuilder q = new StringBuilder();
        int len = list.length;
        // Each id is written as its hex nibbles from the lowest up, each mapped through
        // MediaPlaybackService.hexdigits, then ';'. Example: 26 is 0x1A and gives hexdigits[10],
        // hexdigits[1], ';'; 0 gives "0;"; a failed insert (-1) is left out of the queue.
        for (int i = 0; i < len; i++) {
            long n = list[i];
            if (n < 0) {
                continue;
            } else if (n == 0) {
                q.append("0;");
            } else {
                // Reversed hex digits, terminated by ';'
                while (n != 0) {
                    int unibble = (int) (n & 0xf);
                    n >>>= 4;
                    q.append(MediaPlaybackService.hexdigits[unibble]);
                }
                q.append(";");
            }
        }

        // Replaces any queue string already saved under this key.
        ed.putString("queue", q.toString());
        SharedPreferencesCompat.apply(ed);

        // Give the asynchronous write a moment before continuing.
        SystemClock.sleep(10);

        Log.v(TAG, numTransferred + " songs in queue transferred.");

        return numTransferred;
    }

    /**
     * Rebuilds playlists from the flat old table, one new playlist per distinct title, then copies
     * each old cover. The maps are keyed by title, so two old ids sharing a title have their
     * tracks merged, and only the last old id is kept for the cover lookup.
     */
    private void transferPlaylist_5_to_6(SQLiteDatabase db) {
        HashMap<String, List<TrackSource>> playlistMap = new HashMap<String, List<TrackSource>>();
        HashMap<String, Long> playlistIdOldMap = new HashMap<String, Long>();
        HashMap<String, Long> playlistIdNewMap = new HashMap<String, Long>();

        // Group the old playlist rows by playlist name
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            Cursor c = db.query(VERSION_5_TABLE_PLAYLIST, null, null, null, null,
                    null, VERSION_5_TABLE_PLAYLIST_ORDER_BY);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        TrackSource source = createTrackSourceForVersion_5(c);
                        Long playlist_id = c.getLong(c.getColumnIndex("playlist_id"));
                        String playlist_name = c.getString(c.getColumnIndex("playlist_title"));

                        List<TrackSource> sources;
                        if (playlistMap.containsKey(playlist_name)) {
                            sources = playlistMap.get(playlist_name);
                        } else {
                            sources = new ArrayList<TrackSource>();
                        }
                        sources.add(source);
                        playlistMap.put(playlist_name, sources);

                        playlistIdOldMap.put(playlist_name, playlist_id);
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // HashMap key order is unspecified, so new playlist ids are not handed out in any fixed
        // order.
        List<String> playlists = new ArrayList<String>(playlistMap.keySet());
        for (int i = 0; i < playlists.size(); i++) {
            String playlist_name = playlists.get(i);
            long playlist_id = doInsertPlaylist(db, playlist_name);

            List<TrackSource> sources = playlistMap.get(playlist_name);
            int numInserted = doInsertTracksToPlayList(db, sources, playlist_id);
            Log.v(TAG, "Transfer " + numInserted + " songs to playlist '("
                    + playlist_id + ") " + playlist_name + "'");

            playlistIdNewMap.put(playlist_name, playlist_id);
        }

        Log.i(TAG, "[*]Synchronizing Playlist cover...");
        int numCoverTransferred = 0;
        for (int i = 0; i < playlists.size(); i++) {
            String playlist_name = playlists.get(i);
            long playlist_id_old = playlistIdOldMap.get(playlist_name);
            if (db != null && db.isOpen()) {
                db.beginTransaction();

                // The old cover table is queried by the current column names, so the schema-5
                // cover table must have playlist_id and playlist_cover columns.
                String whereClause = PlaylistCoverColumns.PLAYLIST_ID + " = ? ";
                String[] whereArgs = new String[] {
                        String.valueOf(playlist_id_old)
                };

                Cursor c = db.query(VERSION_5_TABLE_PLAYLIST_COVER, null, whereClause, whereArgs,
                        null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        byte[] imageByteArray = c.getBlob(c
                                .getColumnIndex(PlaylistCoverColumns.PLAYLIST_COVER));
                        if (imageByteArray != null) {
                            long playlistId = playlistIdNewMap.get(playlist_name);
                            doSetPlaylistCover(db, playlistId, imageByteArray);
                            numCoverTransferred++;
                        }
                    }
                    c.close();
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        Log.v(TAG, numCoverTransferred + " playlist cover transferred.");
    }

    /**
     * Copies old favorites: tracks are inserted first to obtain ids, then one favorite row is
     * added per id. The logged count is the number of source rows, not of favorites written.
     */
    private void transferFavorite_5_to_6(SQLiteDatabase db) {
        List<TrackSource> sources = new ArrayList<TrackSource>();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            Cursor c = db.query(VERSION_5_TABLE_FAVORITE, null, null, null, null,
                    null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        TrackSource source = createTrackSourceForVersion_5(c);
                        sources.add(source);
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        // Transfer data into favorite table
        long[] list = doInsertTracks(db, sources);
        for (int i = 0; i < list.length; i++) {
            long track_id = list[i];
            doAddToFavorite(db, track_id);
        }
        Log.v(TAG, list.length + " favorites transferred.");
    }

    /**
     * Copies old play counts. list[i] and sources.get(i) refer to the same entry because
     * doInsertTracks returns ids in source order, which lets each count be found for its source.
     */
    private void transferMostPlayed_5_to_6(SQLiteDatabase db) {
        List<TrackSource> sources = new ArrayList<TrackSource>();
        HashMap<TrackSource, Integer> mostPlayedMap = new HashMap<TrackSource, Integer>();
        if (db != null && db.isOpen()) {
            db.beginTransaction();
            Cursor c = db.query(VERSION_5_TABLE_MOST_PLAY, null, null, null, null,
                    null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        int times = c.getInt(c.getColumnIndex("times"));

                        TrackSource source = createTrackSourceForVersion_5(c);
                        sources.add(source);
                        mostPlayedMap.put(source, times);
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        long[] list = doInsertTracks(db, sources);
        for (int i = 0; i < list.length; i++) {
            long track_id = list[i];
            TrackSource source = sources.get(i);
            int times = mostPlayedMap.get(source);
            setMostPlayedTimes(db, track_id, times);
        }
        Log.v(TAG, list.length + " most played transferred.");
    }

    /**
     * Turns a schema-5 row into a TrackSource. The old cloud_uid column holds the cloud id and the
     * old cloud_id column holds the cloud type. When the audio id is found in mSourcesMap, the
     * current MediaStore source is used and the old values are ignored; otherwise one is built
     * from the row with artist id -1, date -1 and no composer, genre, display name or account.
     */
    private TrackSource createTrackSourceForVersion_5(Cursor c) {
        long audio_id = c.getLong(c.getColumnIndex("audio_id"));
        String cloud_id = c.getString(c.getColumnIndex("cloud_uid"));
        String cloud_type = c.getString(c.getColumnIndex("cloud_id"));
        String uri = c.getString(c.getColumnIndex("uri"));
        String title = c.getString(c.getColumnIndex("title"));
        long album_id = c.getLong(c.getColumnIndex("album_id"));
        String album = c.getString(c.getColumnIndex("album"));
        String artist = c.getString(c.getColumnIndex("artist"));
        String composer = null;
        String genre = null;
        long duration = c.getLong(c.getColumnIndex("duration"));
        String thumbnail_uri = c.getString(c.getColumnIndex("thumbnailUri"));
        long date_added = -1;
        String display_name = null;
        String account = null;

        TrackSource source = null;
        if (audio_id >= 0) {
            source = mSourcesMap.get(audio_id);
        }
        if (source == null) {
            source = new TrackSource(audio_id, cloud_id, cloud_type, uri, title,
                    album_id, album, -1L, artist, composer, genre, duration,
                    thumbnail_uri, date_added, display_name, account, -1);
            Log.i(TAG, "Generate TrackSource from db v4");
        }

        return source;

    }

    /**
     * Returns the first ':'-separated entry, so "A:B" gives "A"; null when the variable is unset.
     */
    private static String getSDCardPath(String envString) {
        String s = null;
        if (envString != null) {
            String[] envList = envString.split(":");
            if (envList.length > 0)
                s = envList[0];
        }
        return s;
    }

    /**
     * Returns the second ':'-separated entry, so "A:B" gives "B"; null when the variable is unset
     * or has only one entry.
     */
    private static String getUSBDiskPath(String envString) {
        String s = null;
        if (envString != null) {
            String[] envList = envString.split(":");
            if (envList.length > 1)
                s = envList[1];
        }
        return s;
    }

}
