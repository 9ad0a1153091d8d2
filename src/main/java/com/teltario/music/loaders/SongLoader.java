/*
 * Loads every music track on external storage as a list of Song objects. makeSongCursor selects
 * rows flagged as music with a non-empty title and sorts them with whatever order string the user
 * preferences supply. loadInBackground reads each row by column name into a Song, closes the
 * cursor and returns a new list.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Song;
import com.teltario.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SongLoader extends BaseMediaLoader<List<Song>> {

    /**
     * Public projection, also usable by other callers of makeSongCursor; fields are read by name,
     * not position.
     */
    public static String[] mColumns = new String[] {
            AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ALBUM_ID, AudioColumns.ALBUM,
            AudioColumns.ARTIST_ID, AudioColumns.ARTIST, AudioColumns.COMPOSER,
            AudioColumns.DURATION, AudioColumns.DATE_ADDED, AudioColumns.DISPLAY_NAME,
            AudioColumns.DATA
    };

    private final ArrayList<Song> mSongList = new ArrayList<Song>();

    public SongLoader(final Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        // A fresh list per load, so a result already delivered is not changed later.
        final ArrayList<Song> songList = new ArrayList<Song>();
        final Cursor c = makeSongCursor(getContext());
        // A null cursor or an empty result gives an empty list.
        if (c != null && c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(AudioColumns._ID));
                String title = c.getString(c.getColumnIndex(AudioColumns.TITLE));
                long albumId = c.getLong(c.getColumnIndex(AudioColumns.ALBUM_ID));
                String album = c.getString(c.getColumnIndex(AudioColumns.ALBUM));
                long artistId = c.getLong(c.getColumnIndex(AudioColumns.ARTIST_ID));
                String artist = c.getString(c.getColumnIndex(AudioColumns.ARTIST));
                String composer = c.getString(c.getColumnIndex(AudioColumns.COMPOSER));
                long duration = c.getLong(c.getColumnIndex(AudioColumns.DURATION));
                long dataAdded = c.getLong(c.getColumnIndex(AudioColumns.DATE_ADDED));
                String displayName = c.getString(c.getColumnIndex(AudioColumns.DISPLAY_NAME));
                String data = c.getString(c.getColumnIndex(AudioColumns.DATA));
                final Song song = new Song(id, title, albumId, album, artistId, artist, composer, duration, dataAdded, displayName, data);
                songList.add(song);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return songList;

    }

    public static final Cursor makeSongCursor(final Context context) {
        PreferenceUtils pref = PreferenceUtils.getInstance(context);
        final StringBuilder mSelection = new StringBuilder();
        mSelection.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        mSelection.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");
        // The preference value is used verbatim as the ORDER BY text, so it must be a valid sort
        // clause for these columns.
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mColumns, mSelection.toString(), null, pref.getSongSortOrder());
    }
}
