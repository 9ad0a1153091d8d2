/*
 * Reads the most-played rows from the app's own database through the DBHelper singleton and turns
 * each row into a TrackSource, in the order the cursor returns them. Each load builds and returns
 * a fresh list, and the cursor is closed once all rows are read.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.provider.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MostPlayedLoader extends BaseMediaLoader<List<TrackSource>>{
    
    private final ArrayList<TrackSource> mTrackList;
    
    public MostPlayedLoader(Context context) {
        super(context);
        mTrackList = new ArrayList<TrackSource>();
    }
    
    @Override
    public List<TrackSource> loadInBackground() {
        ArrayList<TrackSource> trackList = new ArrayList<TrackSource>();
        // The singleton is obtained with the application context rather than the loader's own
        // context.
        Context mAppContext = getContext().getApplicationContext();
        Cursor c = DBHelper.getInstance(mAppContext).getMostPlayedCursor();
        // A null cursor or one with no rows gives an empty list.
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    c.getLong(c.getColumnIndex("most_played_id"));
                    // Columns are looked up by name on each row; the track id is read apart
                    // because the TrackSource constructor takes no track id.
                    long track_id = c.getLong(c.getColumnIndex("track_id"));
                    long audio_id = c.getLong(c.getColumnIndex("audio_id"));
                    String cloud_id = c.getString(c.getColumnIndex("cloud_id"));
                    String cloud_type = c
                            .getString(c.getColumnIndex("cloud_type"));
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
                    // The cloud file id is read as an int to match the constructor parameter.
                    int fileId = c.getInt(c.getColumnIndex("cloud_file_id"));
                    TrackSource source = new TrackSource(audio_id, cloud_id, cloud_type, uri, title,
                            album_id, album, artist_id, artist, composer, genre, duration,
                            thumbnail_uri, date_added, display_name,account, fileId);
                    // Set after construction so the source keeps its database track id next to the
                    // audio id.
                    source.mTrackId = track_id;
                    
                    trackList.add(source);
                } while (c.moveToNext());
            }
        }
        if(c != null) c.close();
        return trackList;
    }

}
