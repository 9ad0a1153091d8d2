/*
 * Turns the current track id list into TrackSource objects, in the list's order. It creates a
 * TrackIdCursor, which queries the database for those ids when constructed. Each row's columns are
 * copied into a TrackSource, then the cursor is closed. The same tracks list is cleared and
 * returned on every load.
 */
package com.teltario.music.loader;

import android.content.Context;

import com.teltario.music.model.source.TrackSource;

import java.util.ArrayList;

public final class TrackListLoader extends BaseMediaLoader {

    private final ArrayList<TrackSource> tracks = new ArrayList<>();

    public TrackListLoader(final Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        tracks.clear();
        // Constructing the cursor runs the query and prunes ids the database no longer holds, so
        // only tracks that were found are read.
        final TrackIdCursor cursor = new TrackIdCursor(getContext());
        // With no ids, or none found, moveToFirst is false and the list is returned empty.
        if (cursor.moveToFirst()) {
            do {
                // Column indexes resolve against TrackIdCursor's fixed column list.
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

                // uri goes in the titleKey position; trackId is set separately because the
                // constructor has no slot for it.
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
        // Closing also closes the inner database cursor.
        cursor.close();

        return tracks;
    }

}
