/*
 * Loads the tracks of one genre as Track objects sorted by title. The ids come from the trackIds
 * array when one is given, otherwise from the genre's members in MediaStore. Either way they
 * become an "_id IN (...)" selection that is run against the audio table with LocalSongLoader's
 * projection. Tracks inside selected folders are then removed, and a new list is built on each
 * load.
 */
package com.teltario.music.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.music.model.Track;
import com.teltario.music.util.SelectedFolders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class GenreTrackLoader extends BaseMediaLoader {

    private ArrayList<Track> tracks = new ArrayList<Track>();
    private final Long genreId;
    private String[] projection = new String[]{"_id", "name"};
    /**
     * When non-null, genreId is not used and these ids alone decide the tracks; an empty array
     * yields no tracks.
     */
    private long[] trackIds;

    public GenreTrackLoader(Context context, Long genreId, long[] trackIds) {
        super(context);

        this.genreId = genreId;
        this.trackIds = trackIds;
    }

    @Override
    public final Object loadInBackground() {
        tracks = new ArrayList<Track>();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection1 = LocalSongLoader.projection;
        Cursor cursor = null;

        ContentResolver contentResolver = getContext().getContentResolver();
        String[] genreProjection = new String[]{"audio_id", "genre_id"};
        Uri genreMembersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        String where = null;

        StringBuilder condition = new StringBuilder();
        condition.append("_id IN (");
        if (trackIds != null) {
            for (int i = 0; i < trackIds.length; i++) {
                // Each id is followed by a comma, and the last one is replaced below, for example
                // {3, 7} becomes "_id IN (3,7,", then "_id IN (3,7)".
                condition.append(trackIds[i] + ",");
            }

            // For an empty array nothing is trimmed and where stays null, so no query runs and the
            // result is empty.
            if (trackIds.length > 0) {
                condition.deleteCharAt(condition.length() - 1).append(")");
                where = condition.toString();
            }

        } else {

            // Genre members are queried only when no trackIds were passed.
            Cursor cursor2 = contentResolver.query(genreMembersUri, genreProjection, null, null, null);
            if (cursor2 == null) {
                where = null;
            } else {
                // A null or empty member cursor leaves where null, so an empty list is returned.
                int genreMembersCount = cursor2.getCount();
                if (genreMembersCount <= 0) {
                    cursor2.close();
                    where = null;
                } else {
                    cursor2.moveToFirst();
                    while (!cursor2.isAfterLast()) {
                        int i = cursor2.getColumnIndex("audio_id");
                        long audioId = cursor2.getLong(i);
                        condition.append(audioId + ",");
                        cursor2.moveToNext();
                    }

                    cursor2.close();
                    condition.deleteCharAt(condition.length() - 1).append(")");
                    where = condition.toString();
                }
            }
        }

        // The query is skipped when where is null, because a null selection would return every row
        // of the audio table.
        if (where == null)
            cursor = null;
        else {
            cursor = getContext().getContentResolver().query(uri, projection1, where, null, "title");
        }


        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id;
                String title;
                long albumId;
                String album;
                long artistId;
                String artist;
                String composer;
                long duration;
                long dateAdded;
                String displayName;
                String path;

                int isFavorite;
                int columnIndex = cursor.getColumnIndex("_id");
                id = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex("title");
                title = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("album_id");
                albumId = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex("album");
                album = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("artist_id");
                artistId = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex("artist");
                artist = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("composer");
                composer = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("duration");
                duration = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex("date_added");
                dateAdded = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex("_display_name");
                displayName = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex("_data");
                path = cursor.getString(columnIndex);

                // Favorite status is not read here; every track gets -1.
                isFavorite = -1;

                tracks.add(new Track(id, title, albumId, album, artistId, artist, composer, duration, dateAdded, displayName, path, isFavorite));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Tracks in selected folders are collected first and removed after the loop, which avoids
        // changing tracks while iterating it.
        if (SelectedFolders.hasSelectedFolders()) {
            Set<Track> removeSet = new HashSet<Track>();
            for (Track track : tracks) {
                boolean isInSelectedFolder = SelectedFolders.isInSelectedFolder(track);
                if(isInSelectedFolder){
                    removeSet.add(track);
                }
            }
            this.tracks.removeAll(removeSet);
        }
        return this.tracks;
    }

}
