/*
 * Lists the most recently modified music tracks as Song objects. makeSongCursor selects music rows
 * with a non-empty title, sorts them newest modification first and then by title ignoring case,
 * and caps the result at the count from user preferences. loadInBackground maps each row to a Song
 * by column name and closes the cursor.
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

public class RecentLoader extends BaseMediaLoader<List<Song>> {

    /**
     * Projection for makeSongCursor; values are read back by name, so the order here does not
     * matter.
     */
    private static String[] mColumns = new String[] {
            AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ALBUM_ID, AudioColumns.ALBUM,
            AudioColumns.ARTIST_ID, AudioColumns.ARTIST, AudioColumns.COMPOSER,
            AudioColumns.DURATION, AudioColumns.DATE_ADDED, AudioColumns.DISPLAY_NAME,
            AudioColumns.DATA
    };
    private final ArrayList<Song> mSongList = new ArrayList<Song>();

    public RecentLoader(final Context context) {
        super(context);
    }

    @Override
    public List<Song> loadInBackground() {
        // A new list on each call, so earlier results are never changed.
        final ArrayList<Song> mSongList = new ArrayList<Song>();
        final Cursor c = makeSongCursor(getContext());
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
                final Song song = new Song(id, title, albumId, album, artistId, artist, composer,
                        duration, dataAdded, displayName, data);
                mSongList.add(song);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        return mSongList;

    }

    public static final Cursor makeSongCursor(final Context context) {
        PreferenceUtils pref = PreferenceUtils.getInstance(context);
        // The row limit is passed inside the sort-order string; for example, a recent count of 25
        // gives "date_modified DESC ,title COLLATE NOCASE ASC  LIMIT 25".
        String mSortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " DESC ,"
                + MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC  LIMIT " + pref.getRecentCount();
        final StringBuilder mSelection = new StringBuilder();
        mSelection.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        // In SQL a NULL title also fails != '', so untitled rows are dropped as well as empty
        // ones.
        mSelection.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");
        // The resolver can return null, which loadInBackground treats as no rows.
        return context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mColumns, mSelection.toString(), null,
                mSortOrder);

    }

}
