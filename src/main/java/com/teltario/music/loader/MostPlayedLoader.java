/*
 * Builds the most-played list from the app's own MusicDatabase. It joins track rows with their
 * most_played counts and applies the storage exclusion filter from MusicDatabase. Up to 300 rows
 * are mapped into TrackSource objects, highest count first. If the readable database is null or
 * closed, the query is skipped and an empty list is returned.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.TrackSource;

import java.util.ArrayList;

public final class MostPlayedLoader extends BaseMediaLoader {

    /**
     * Returned as the loader result; loadInBackground clears this list before adding to it.
     */
    private final ArrayList<TrackSource> tracks = new ArrayList<>();
    /**
     * Context as passed to the constructor; used only for the storage exclusion clause, while the
     * database instance comes from the application context.
     */
    private Context mContext;

    public MostPlayedLoader(final Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public final Object loadInBackground() {
        tracks.clear();
        final MusicDatabase db = MusicDatabase.getInstance(getContext().getApplicationContext());
        final Context context = mContext;
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor;
        // Without an open database, cursor stays null and the freshly cleared, empty list is
        // returned.
        if (database != null && database.isOpen()) {
            // The query runs inside a transaction that is marked successful and ended straight
            // away, before any row is read.
            database.beginTransaction();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("track INNER JOIN most_played ON (track.track_id = most_played.track_id)");
            // No separate limit argument is passed; LIMIT 300 rides at the end of the ORDER BY
            // text. Ties in counts go to the higher most_played_id.
            cursor = builder.query(database, null, MusicDatabase.storageExclusionClause(context), null, null, null,
                    "most_played.counts DESC, most_played.most_played_id DESC  LIMIT 300");
            database.setTransactionSuccessful();
            database.endTransaction();
        } else {
            cursor = null;
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long mostPlayedId = cursor.getLong(cursor.getColumnIndex(
                        "most_played_id"));
                long trackId = cursor.getLong(cursor.getColumnIndex(
                        "track_id"));
                long providerId = cursor.getLong(cursor.getColumnIndex(
                        "audio_id"));
                String accountId = cursor.getString(cursor.getColumnIndex(
                        "cloud_id"));
                String cloudType = cursor.getString(cursor.getColumnIndex(
                        "cloud_type"));
                String titleKey = cursor.getString(cursor.getColumnIndex(
                        "uri"));
                String title = cursor.getString(cursor.getColumnIndex(
                        "title"));
                long albumId = cursor.getLong(cursor.getColumnIndex(
                        "album_id"));
                String albumName = cursor.getString(cursor.getColumnIndex(
                        "album"));
                long artistId = cursor.getLong(cursor.getColumnIndex(
                        "artist_id"));
                String artistName = cursor.getString(cursor.getColumnIndex(
                        "artist"));
                String composer = cursor.getString(cursor.getColumnIndex(
                        "composer"));
                String genreName = cursor.getString(cursor.getColumnIndex(
                        "genre"));
                long duration = cursor.getLong(cursor.getColumnIndex(
                        "duration"));
                String thumbnailUri = cursor.getString(cursor.getColumnIndex(
                        "thumbnail_uri"));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(
                        "date_added"));
                String displayName = cursor.getString(cursor.getColumnIndex(
                        "display_name"));
                String account = cursor.getString(cursor.getColumnIndex(
                        "account"));
                int cloudFileId = cursor.getInt(cursor.getColumnIndex(
                        "cloud_file_id"));
                int sampleRate = cursor.getInt(cursor.getColumnIndex(
                        "sample_rate"));
                // The uri column is passed in the titleKey position; trackId has no constructor
                // slot and is set on the next line.
                TrackSource track = new TrackSource(
                        providerId, accountId, cloudType, titleKey, title,
                        albumId, albumName, artistId, artistName, composer,
                        genreName, duration,
                        thumbnailUri, dateAdded, displayName, account,
                        cloudFileId, sampleRate);
                track.trackId = trackId;
                tracks.add(track);
            } while (cursor.moveToNext());
        }

        // Closed once every row is copied. The returned list is the tracks field, so the same
        // instance comes back from every load.
        if (cursor != null) {
            cursor.close();
        }

        return tracks;
    }

}
