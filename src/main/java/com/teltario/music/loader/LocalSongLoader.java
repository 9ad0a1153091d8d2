/*
 * Reads music entries from the device's external MediaStore audio table and turns each row into a
 * Track. queryCursor builds the query, cursorToSongs copies the rows and the caller closes the
 * cursor. getSongs runs that path synchronously and returns every row. loadInBackground runs the
 * same path on the loader's thread and then drops tracks that SelectedFolders places inside a
 * selected folder.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio;

import com.teltario.music.model.Track;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.SelectedFolders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Used to query {@link Track}s from the MediaStore.
 */
public final class LocalSongLoader extends BaseMediaLoader {
    /**
     * Columns requested from MediaStore; cursorToSongs reads every one of them by name, so each
     * must stay in this list.
     */
    static public String[] projection = {
        Audio.Media._ID,
        Audio.Media.TITLE,
        Audio.Media.ALBUM_ID,
        Audio.Media.ALBUM,
        Audio.Media.ARTIST_ID,
        Audio.Media.ARTIST,
        Audio.Media.COMPOSER,
        Audio.Media.DURATION,
        Audio.Media.DATE_ADDED,
        Audio.Media.DISPLAY_NAME,
        Audio.Media.DATA
    };

    /**
     * Constructor of <code>LocalSongLoader</code>
     *
     * @param context The {@link Context} to use
     */
    public LocalSongLoader(final Context context) {
        super(context);
    }

    /**
     * Builds one Track per cursor row, in cursor order; a null or empty cursor yields an empty
     * list rather than null. Column indexes are looked up again on every row, and the last Track
     * argument is always -1. The cursor is left open for the caller to close.
     */
    private static ArrayList<Track> cursorToSongs(final Cursor c) {
        final ArrayList<Track> songs = new ArrayList<Track>();
        if (c != null && c.moveToFirst()) {
            // Walk through the media DB and add the songs.
            do {
                final long id = c.getLong(c.getColumnIndex(Audio.Media._ID));
                final String title = c.getString(c.getColumnIndex(Audio.Media.TITLE));
                final long albumId = c.getLong(c.getColumnIndex(Audio.Media.ALBUM_ID));
                final String albumName = c.getString(c.getColumnIndex(Audio.Media.ALBUM));
                final long artistId = c.getLong(c.getColumnIndex(Audio.Media.ARTIST_ID));
                final String artistName = c.getString(c.getColumnIndex(Audio.Media.ARTIST));
                final String composerName = c.getString(c.getColumnIndex(Audio.Media.COMPOSER));
                final long duration = c.getLong(c.getColumnIndex(Audio.Media.DURATION));
                final long dateAdded = c.getLong(c.getColumnIndex(Audio.Media.DATE_ADDED));
                final String mDisplayName = c.getString(c.getColumnIndex(Audio.Media.DISPLAY_NAME));
                final String mPath = c.getString(c.getColumnIndex(Audio.Media.DATA));
                final Track track = new Track(id, title,
                                              albumId, albumName,
                                              artistId, artistName,
                                              composerName, duration, dateAdded,
                                              mDisplayName, mPath, -1);
                songs.add(track);
            } while (c.moveToNext());
        }

        return songs;
    }

    private static Cursor queryCursor(Context context){
        // Keeps only rows flagged as music that have a non-empty title; the order-by string is
        // read from the stored song sort preference on every call, so a changed preference applies
        // to the next query.
        String select = Audio.Media.IS_MUSIC + "=1";
        select = select + " AND " + Audio.Media.TITLE + " != ''";
        return context.getContentResolver().query(
                Audio.Media.EXTERNAL_CONTENT_URI, projection,
                select, null,
                PreferenceStore.getInstance(context).getSongSortOrder());
    }

    /**
     * Synchronous variant usable outside the loader framework: same query and conversion, cursor
     * closed afterwards, but no folder filtering.
     */
    public static List<Track> getSongs(final Context context) {
        final Cursor c = queryCursor(context);
        List<Track> songs = cursorToSongs(c);

        if (c != null) {
            c.close();
        }
        return songs;
    }


    @Override
    public final Object loadInBackground() {
        final Context context = getContext();
        final Cursor c = queryCursor(context);
        final ArrayList<Track> songs = cursorToSongs(c);

        if (c != null) {
            c.close();
        }

        // Filter out hidden items
        if (SelectedFolders.hasSelectedFolders()){
            // Matches are collected first and removed in one removeAll, because removing from
            // songs while the for-each loop walks it would throw ConcurrentModificationException;
            // for example, 10 tracks with 3 inside selected folders return 7.
            final Set<Track> hiddenItems = new HashSet<Track>();
            for (Track track : songs) {
                if (SelectedFolders.isInSelectedFolder(track))
                    hiddenItems.add(track);
            }
            songs.removeAll(hiddenItems);
        }

        return songs;
    }
}
