/*
 * Loads the current play queue as a list of TrackSource objects. It walks a QueueCursor in queue
 * order and copies each named column into a new TrackSource. The track_id is set on the object
 * afterwards because the constructor does not take it.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.source.TrackSource;

import java.util.ArrayList;
import java.util.List;

public class QueueLoader extends BaseMediaLoader<List<TrackSource>> {

    /**
     * loadInBackground returns this same instance, so the next load clears the list a caller
     * already holds.
     */
    private final ArrayList<TrackSource> mTrackList = new ArrayList<TrackSource> ();

    public QueueLoader(final Context context) {
        super(context);
    }

    @Override
    public List<TrackSource> loadInBackground() {
        mTrackList.clear();
        QueueCursor c = new QueueCursor(getContext());
        // QueueCursor is never null here; moveToFirst fails only when the queue has no rows, which
        // yields an empty list.
        if (c != null && c.moveToFirst()) {
            do {
                // Names resolve against QueueCursor's fixed column list, and each index is passed
                // on to the track-table cursor behind it.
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
                int cloudFileId = c.getInt(c.getColumnIndex("cloud_file_id"));

                TrackSource track = new TrackSource(audio_id, cloud_id, cloud_type, uri, title, album_id, album, artist_id, artist, composer,
                        genre, duration, thumbnail_uri, date_added, display_name, account, cloudFileId);
                track.mTrackId = track_id;

                mTrackList.add(track);

            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return mTrackList;
    }

    /**
     * Returns a freshly built QueueCursor that the caller must close.
     */
    public static final Cursor makeQueueCursor(final Context context) {
        QueueCursor cursor = new QueueCursor(context);
        return cursor;
    }

}
