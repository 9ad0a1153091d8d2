/*
 * Loads music tracks from MediaStore into Track models. It filters either by composer, or by album
 * and optionally artist, and lists all music tracks when neither filter is set. Every query keeps
 * only rows with a non-empty title and IS_MUSIC equal to 1. Tracks for which
 * SelectedFolders.isInSelectedFolder is true are then removed; these are the same tracks the album
 * and artist loaders leave out of their counts.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.teltario.music.model.Track;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.SelectedFolders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class TrackLoader extends BaseMediaLoader {
    /**
     * Read by column name below, so the order here does not matter.
     */
    private static String[] columns = {
            AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ALBUM_ID, AudioColumns.ALBUM,
            AudioColumns.ARTIST_ID, AudioColumns.ARTIST, AudioColumns.COMPOSER,
            AudioColumns.DURATION, AudioColumns.DATE_ADDED, AudioColumns.DISPLAY_NAME,
            AudioColumns.DATA
    };

    /**
     * Cleared at the start of each load and returned as the same list object.
     */
    private final ArrayList<Track> tracks = new ArrayList<Track>();

    private String albumId;
    private String artistId;
    private String composerName;

    public TrackLoader(Context context, String albumId) {
        super(context);
        this.albumId = albumId;
    }

    /**
     * The albumId argument is not kept: albumId is set to null, and only the composer filter
     * applies.
     */
    public TrackLoader(Context context, String albumId, String composer) {
        super(context);
        this.albumId = null;
        this.composerName = composer;
    }

    /**
     * Call before loading. It narrows results only when an album id is set and no composer is.
     */
    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }
    
    @Override
    public Object loadInBackground() {
        tracks.clear();
        Context context = getContext();
        StringBuilder where = new StringBuilder();
        where.append(AudioColumns.TITLE + " != ''");
        where.append(" AND " + AudioColumns.IS_MUSIC + " =1 ");
        Cursor cursor = null;
        if (composerName != null) {
            // The literal "<unknown>" selects tracks whose composer is null or empty instead of
            // matching that text.
            if (composerName.equals("<unknown>")) {
                where.append(" AND (" + AudioColumns.COMPOSER + " IS NULL OR composer='')");
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        columns, where.toString(), null, AudioColumns.TITLE);
            } else {
                where.append(" AND " + AudioColumns.COMPOSER + "=?");
                // The composer is bound as a selection argument, so quotes in the name do not
                // break the SQL.
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        columns, where.toString(), new String[] {
                                composerName
                        }, AudioColumns.TITLE);
            }
        } else {
            // Without an album id, both filters are skipped, all music tracks are listed, and an
            // empty argument array is passed.
            List<String> selectionArgs = new ArrayList<String>();
            if (albumId != null) {
                where.append(" AND " + AudioColumns.ALBUM_ID + "=?");
                selectionArgs.add(albumId);
                if (artistId != null) {
                    where.append(" AND " + AudioColumns.ARTIST_ID + "=?");
                    selectionArgs.add(artistId);
                }
            }
            // Album queries and full-list queries sort by the stored album-song order; composer
            // queries sort by title.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    columns, where.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), 
                    PreferenceStore.getInstance(context).getAlbumSongSortOrder());
        }

        // A null or empty cursor yields an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long rowId = cursor.getLong(cursor.getColumnIndex(AudioColumns._ID));
                String title = cursor.getString(cursor.getColumnIndex(AudioColumns.TITLE));
                long albumId = cursor.getLong(cursor.getColumnIndex(AudioColumns.ALBUM_ID));
                String albumName = cursor.getString(cursor.getColumnIndex(AudioColumns.ALBUM));
                long artistId = cursor.getLong(cursor.getColumnIndex(AudioColumns.ARTIST_ID));
                String artistName = cursor.getString(cursor.getColumnIndex(AudioColumns.ARTIST));
                String composer = cursor.getString(cursor.getColumnIndex(AudioColumns.COMPOSER));
                long duration = cursor.getLong(cursor.getColumnIndex(AudioColumns.DURATION));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(AudioColumns.DATE_ADDED));
                String fileName = cursor.getString(cursor.getColumnIndex(AudioColumns.DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(AudioColumns.DATA));
                Track track = new Track(rowId, title, albumId, albumName, artistId,
                        artistName, composer, duration, dateAdded, fileName, path, -1);
                tracks.add(track);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        
        // Tracks are collected first and removed afterwards, to avoid
        // ConcurrentModificationException while iterating.
        if (SelectedFolders.hasSelectedFolders()) {
            Set<Track> emptyTracks = new HashSet<Track>();
            for (Track t : tracks) {
                if (SelectedFolders.isInSelectedFolder(t)) {
                    emptyTracks.add(t);
                }
            }
            tracks.removeAll(emptyTracks);
        }
        return tracks;
    }
}
