/*
 * Loads the music tracks of one album, of one composer, or of the whole library from the media
 * store's audio table into Song objects. The constructor chosen, plus an optional setArtistId
 * call, sets the filter fields. makeAlbumSongCursor reads those fields when loadInBackground runs,
 * so they must be set before the load starts. A composer filter takes precedence over the album
 * and artist filters. Without any filter, every track with a non-empty title that is flagged as
 * music is returned, and rows are read by column name.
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

public class AlbumSongLoader extends BaseMediaLoader<List<Song>> {
    /**
     * Cleared and refilled on each load; the same instance is returned every time.
     */
    private final ArrayList<Song> mSongsList = new ArrayList<Song>();
    private static String[] mColumns = new String[]{
        AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ALBUM_ID, AudioColumns.ALBUM,
        AudioColumns.ARTIST_ID, AudioColumns.ARTIST, AudioColumns.COMPOSER, AudioColumns.DURATION,
        AudioColumns.DATE_ADDED, AudioColumns.DISPLAY_NAME, AudioColumns.DATA
    };

    private String mAlbumId;
    private String mArtistId;
    private String mComposerName;

    public AlbumSongLoader(Context context) {
        super(context);
    }

    public AlbumSongLoader(Context context, String album_id) {
        super(context);
        mAlbumId = album_id;
    }

    public AlbumSongLoader(Context context, String album_id, String composer_name) {
        super(context);
        mAlbumId = album_id;
        mComposerName = composer_name;
    }

    /**
     * This only narrows the result when an album id is also set; with no album id, the artist id
     * is never added to the selection.
     */
    public void setArtistId(String artist_id) {
        mArtistId = artist_id;
    }

    @Override
    public List<Song> loadInBackground() {
        mSongsList.clear();
        Cursor c = makeAlbumSongCursor(getContext());
        if (c != null && c.moveToFirst()){
            do {
                long id = c.getLong(c.getColumnIndex(AudioColumns._ID));
                String songName = c.getString(c.getColumnIndex(AudioColumns.TITLE));
                long albumId = c.getLong(c.getColumnIndex(AudioColumns.ALBUM_ID));
                String albumName = c.getString(c.getColumnIndex(AudioColumns.ALBUM));
                long artistId = c.getLong(c.getColumnIndex(AudioColumns.ARTIST_ID));
                String artistName = c.getString(c.getColumnIndex(AudioColumns.ARTIST));
                String composer = c.getString(c.getColumnIndex(AudioColumns.COMPOSER));
                long duration = c.getLong(c.getColumnIndex(AudioColumns.DURATION));
                long dateAdded = c.getLong(c.getColumnIndex(AudioColumns.DATE_ADDED));
                String displayName = c.getString(c.getColumnIndex(AudioColumns.DISPLAY_NAME));
                String data = c.getString(c.getColumnIndex(AudioColumns.DATA));
                Song song = new Song(id, songName, albumId, albumName, artistId, artistName,
                        composer, duration, dateAdded, displayName, data);
                mSongsList.add(song);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return mSongsList;
    }
    
    public final Cursor makeAlbumSongCursor(Context context) {
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        // Base filter shared by all three modes: tracks with a non-empty title that are flagged as
        // music.
        selection.append(MediaStore.Audio.Media.TITLE + " != ''");
        selection.append(" AND " + AudioColumns.IS_MUSIC + " =1 ");

        if (mComposerName != null) {
            // The literal "<unknown>" selects tracks with a null or empty composer instead of
            // matching that text, and results are sorted by title rather than by the saved
            // preference.
            if (mComposerName.equals("<unknown>")) {
                selection.append(" AND ("  + AudioColumns.COMPOSER
                        + " IS NULL OR " + AudioColumns.COMPOSER + "='')");

                cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mColumns,
                    selection.toString(),
                    null,
                    AudioColumns.TITLE);
            } else {
                // The composer name is passed as a bound argument, so any characters in it are
                // matched literally.
                selection.append(" AND " + AudioColumns.COMPOSER + "=?");

                cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mColumns,
                    selection.toString(),
                    new String[] {mComposerName},
                    AudioColumns.TITLE);
            }

        } else {
            // Arguments are collected alongside the clauses so each ? lines up with its value; for
            // album 12 and artist 5 the selection ends in album_id=? AND artist_id=? with
            // arguments ["12", "5"].
            List<String> selectionArgs = new ArrayList<String>();
            if (mAlbumId != null) {
                 selection.append(" AND " + AudioColumns.ALBUM_ID + "=?");
                 selectionArgs.add(mAlbumId);
                 if (mArtistId != null) {
                     selection.append(" AND " + AudioColumns.ARTIST_ID + "=?");
                     selectionArgs.add(mArtistId);
                 }
            }

            // With no album id the argument array is empty and all music tracks are returned,
            // ordered by the saved album-song sort order.
            cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mColumns,
                selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                PreferenceUtils.getInstance(context).getAlbumSongSortOrder());
        }
        return cursor;
    }
}
