/*
 * Loads the user's favourite tracks from the app's own database rather than from the media store.
 * loadInBackground asks the DBHelper singleton for its favourites cursor. It copies each row into
 * a FavoriteSource by column name and closes the cursor afterwards.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.source.FavoriteSource;
import com.teltario.music.provider.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteLoader extends BaseMediaLoader<List<FavoriteSource>> {
    /**
     * Cleared and refilled on each load; the same instance is returned every time.
     */
    private final ArrayList<FavoriteSource> mTrackList = new ArrayList<FavoriteSource>();
    public FavoriteLoader(Context context) {
        super(context);
    }

    @Override
    public List<FavoriteSource> loadInBackground() {
        Cursor c  = null;
        mTrackList.clear();
        // The helper is obtained with the application context, whose lifetime matches the process,
        // rather than with the loader's own context.
        DBHelper dbHelper = DBHelper.getInstance(getContext().getApplicationContext());
        c = dbHelper.getFavoriteCursor();
        // A null or empty cursor yields an empty list.
        if (c != null && c.moveToFirst()){
            do {
                // Columns are looked up by name, so these strings must match the column names of
                // the cursor returned by DBHelper.getFavoriteCursor.
                long favorite_id = c.getLong(c.getColumnIndex("favorite_id"));
                long track_id = c.getLong(c.getColumnIndex("track_id"));
                long audio_id = c.getLong(c.getColumnIndex("audio_id"));
                String cloud_id = c.getString(c.getColumnIndex("cloud_id"));
                String cloud_type = c.getString(c.getColumnIndex("cloud_type"));
                String uri = c.getString(c.getColumnIndex("uri"));
                String title = c.getString(c.getColumnIndex("title"));
                long album_id = c.getLong(c.getColumnIndex("album_id"));
                String album = c.getString(c.getColumnIndex("album"));
                long artist_id = c.getLong(c.getColumnIndex("artist_id"));
                String artist = c.getString(c.getColumnIndex("artist"));
                String composer = c.getString(c.getColumnIndex("composer"));
                String genre = c.getString(c.getColumnIndex("genre"));
                long duration = c.getLong(c.getColumnIndex("duration"));
                String thumbnail_uri = c.getString(c.getColumnIndex("thumbnail_uri"));
                long date_added = c.getLong(c.getColumnIndex("date_added")); 
                String display_name = c.getString(c.getColumnIndex("display_name"));
                String account = c.getString(c.getColumnIndex("account"));
                int fileId = c.getInt(c.getColumnIndex("cloud_file_id")); 

                FavoriteSource track = new FavoriteSource(audio_id, cloud_id, cloud_type, uri, 
                                            title, album_id, album, artist_id, artist,
                                            composer, genre, duration, thumbnail_uri, date_added, 
                                            display_name, account, fileId);
                // The track and favourite ids are not constructor arguments, so they are set on
                // the fields after construction.
                track.mTrackId = track_id;
                track.mFavoriteId = favorite_id;
                mTrackList.add(track);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return mTrackList;
    }
}
