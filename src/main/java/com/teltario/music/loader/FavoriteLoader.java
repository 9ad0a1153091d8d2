/*
 * Reads the user's favorite tracks from the app's SQLite database by joining the track table with
 * favorite_track, with the largest favorite_id first. loadInBackground runs the query inside a
 * read transaction, then walks the cursor and copies each named column into a FavoriteSource,
 * stamping it with its track and favorite ids. Rows are filtered by
 * MusicDatabase.storageExclusionClause for the constructor's context. The favorites list is
 * cleared, refilled and returned as is on every load.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.FavoriteSource;

import java.util.ArrayList;

public final class FavoriteLoader extends BaseMediaLoader {
    private final ArrayList<FavoriteSource> favorites = new ArrayList<FavoriteSource>();
    /**
     * Passed to storageExclusionClause, while the database singleton is obtained through the
     * application context.
     */
    private Context mContext;

    public FavoriteLoader(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public final Object loadInBackground() {
        favorites.clear();
        Context context = getContext();

        Context applicationContext = context.getApplicationContext();
        MusicDatabase musicDatabase = MusicDatabase.getInstance(applicationContext);
        Cursor query = null;
        SQLiteDatabase readableDatabase = musicDatabase.getReadableDatabase();
        // If the database is null or closed, query stays null and an empty list is returned.
        if (readableDatabase != null && readableDatabase.isOpen()) {
            // The query runs between begin and end transaction marks, but rows are read from the
            // cursor after endTransaction.
            readableDatabase.beginTransaction();
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            // An inner join: favorite rows whose track_id has no matching track row are left out
            // of the result.
            qb.setTables(("track INNER JOIN favorite_track ON (track.track_id = favorite_track.track_id)"));
            // Descending favorite_id order means, for example, favorites with ids 3, 8 and 5 come
            // back as 8, 5, 3.
            query = qb.query(readableDatabase, null, MusicDatabase.storageExclusionClause(mContext), null, null, null, "favorite_track.favorite_id DESC ");
            readableDatabase.setTransactionSuccessful();
            readableDatabase.endTransaction();
        }
        if (query != null && query.moveToFirst()) {
            do {
                // Every column index is looked up by name on each row, so the order of columns in
                // the join does not matter here.
                int columnIndex = query.getColumnIndex("favorite_id");
                long favoriteId = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("track_id");
                long trackId = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("audio_id");
                long audioId = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("cloud_id");
                String cloudId = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("cloud_type");
                String cloudType = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("uri");
                String uri = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("title");
                String title = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("album_id");
                long albumId = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("album");
                String album = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("artist_id");
                long artistId = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("artist");
                String artist = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("composer");
                String composer = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("genre");
                String genre = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("duration");
                long duration = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("thumbnail_uri");
                String thumbnailUri = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("date_added");
                long dateAdded = query.getLong(columnIndex);

                columnIndex = query.getColumnIndex("display_name");
                String displayName = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("account");
                String account = query.getString(columnIndex);

                columnIndex = query.getColumnIndex("cloud_file_id");
                int cloudFileId = query.getInt(columnIndex);

                columnIndex = query.getColumnIndex("sample_rate");
                int sampleRate = query.getInt(columnIndex);

                // trackId and favoriteId are not constructor parameters, so they are set on the
                // built source afterwards.
                FavoriteSource source = new FavoriteSource(audioId, cloudId, cloudType, uri, title, albumId, album, artistId, artist, composer, genre, duration, thumbnailUri, dateAdded, displayName, account, cloudFileId, sampleRate);
                source.trackId = trackId;
                source.favoriteId = favoriteId;
                favorites.add(source);
            } while (query.moveToNext());
        }
        if (query != null) {
            query.close();
        }
        return favorites;
    }
}
