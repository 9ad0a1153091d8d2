/*
 * Searches the device's music library for one filter string and returns the matches as a flat list
 * of TrackSource objects. makeQueryCursor runs four MediaStore queries: artist, composer and album
 * names, each grouped so one row stands for one artist, composer or album, then song titles with
 * no grouping. It joins them into one MergeCursor in that order and records the index where each
 * group starts. loadInBackground turns every merged row into a Song and then a TrackSource.
 * setFilter must be called before a load, because an empty filter makes the query return null and
 * the load return an empty list.
 */
package com.teltario.music.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryLocalLoader extends BaseMediaLoader<List<TrackSource>> {

    /**
     * Raw search text from setFilter; makeQueryCursor overwrites it with its lowercased,
     * normalized form.
     */
    private String mFilter;
    /**
     * Scratch buffer cleared at the start of each load; callers get a copy of it, never the buffer
     * itself.
     */
    private final ArrayList<TrackSource> mTrackList = new ArrayList<TrackSource> ();
    /**
     * Start offsets of the four groups inside the merged cursor; only makeQueryCursor sets them,
     * and they stay 0 until a load with a non-empty filter.
     */
    private int mArtisStartPos;
    private int mComposerStartPos;
    private int mAlbumStartPos;
    private int mSongStartPos;

    public void setFilter(String filter) {
        mFilter = filter;
    }

    public QueryLocalLoader(final Context context) {
        super(context);
    }

    @Override
    public List<TrackSource> loadInBackground() {
        mTrackList.clear();
        final Cursor c = makeQueryCursor(getContext());
        // A null cursor, from an empty filter, and an empty cursor both skip the loop and produce
        // an empty list.
        if (c != null && c.moveToFirst()){
            do{

                long trackId = c.getLong(c.getColumnIndex(AudioColumns._ID));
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
                final Song song = new Song(trackId, title, albumId, album, artistId, artist, composer, duration, dataAdded, displayName, data);
                // Each row is read as a plain MediaStore Song and then wrapped as a TrackSource,
                // so a track found under several groups appears once per group.
                TrackSource track = TrackSource.cteateTrackSourceFromSong(song);
                mTrackList.add(track);
            }while(c.moveToNext());
        }
        if(c != null){
            c.close();
        }

        // A copy is returned so that the next load, which clears mTrackList, cannot change a list
        // already handed out.
        return new ArrayList<TrackSource>(mTrackList);

    }
    
    public final Cursor makeQueryCursor(final Context context) {
        if (TextUtils.isEmpty(mFilter)) {
            return null;
        }
        // Lowercasing here matches the LOWER(...) applied to each column, so the LIKE comparisons
        // do not depend on case.
        mFilter = StringUtils.getNormalizeQueryString(mFilter.toLowerCase());
        final StringBuilder mCommonSelection = new StringBuilder();
        mCommonSelection.append(AudioColumns.IS_MUSIC + " =1 ");

        // The closing and opening parentheses around GROUP BY rely on the provider wrapping the selection
        String ARTIST_WHERE = ") GROUP BY (" + AudioColumns.ARTIST_ID;
        String COMPOSER_WHERE = ") GROUP BY (" + AudioColumns.COMPOSER;
        String ALBUM_WHERE = ") GROUP BY (" + AudioColumns.ALBUM_ID;
        String SONG_WHERE = "";

        // Every selection has exactly one placeholder, so this single argument serves all four
        // queries; it wraps the normalized filter in % wildcards so it matches anywhere in the
        // column.
        final String[] filterArgs = new String[] {"%" + mFilter + "%"};

        // Each clause starts with AND because it is appended to the IS_MUSIC condition; artist
        // rows whose name is the literal "<unknown>" are left out.
        ARTIST_WHERE = "AND " + "artist != '" + "<unknown>" + "' AND LOWER(" + MediaStore.Audio.Media.ARTIST + ") LIKE ?"
                + ARTIST_WHERE;
        COMPOSER_WHERE = "AND LOWER(" + MediaStore.Audio.Media.COMPOSER + ") LIKE ?"
                + COMPOSER_WHERE;
        ALBUM_WHERE = "AND LOWER(" + MediaStore.Audio.Media.ALBUM + ") LIKE ?"
                + ALBUM_WHERE;
        // Titles get no GROUP BY, so every matching song row is returned.
        SONG_WHERE = "AND LOWER(" + MediaStore.Audio.Media.TITLE + ") LIKE ?"
                + SONG_WHERE;

        Uri mBaseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();

        // Each offset is the previous offset plus the previous group's row count. For example,
        // with 3 artist rows, 2 composer rows and 4 album rows, the composer group starts at 3,
        // albums at 5 and songs at 9.
        mArtisStartPos = 0;
        Cursor mArtistCursor = resolver.query(mBaseUri, null, mCommonSelection.toString() + ARTIST_WHERE, filterArgs,
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        mComposerStartPos = mArtistCursor.getCount() + mArtisStartPos;
        Cursor mComposerCursor = resolver.query(mBaseUri, null, mCommonSelection.toString() + COMPOSER_WHERE, filterArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        mAlbumStartPos = mComposerCursor.getCount() + mComposerStartPos;
        Cursor mAlbumCursor = resolver.query(mBaseUri, null, mCommonSelection.toString() + ALBUM_WHERE, filterArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        mSongStartPos = mAlbumCursor.getCount() + mAlbumStartPos;
        Cursor mSongCursor = resolver.query(mBaseUri, null, mCommonSelection.toString() + SONG_WHERE, filterArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        final Cursor sorts[] = {
                mArtistCursor, mComposerCursor, mAlbumCursor, mSongCursor
        };

        // MergeCursor walks the cursors in array order, and that order is what makes the recorded
        // start offsets valid.
        return new MergeCursor(sorts);
    }

    /**
     * These getters report offsets from the most recent makeQueryCursor call, so read them after a
     * load has finished.
     */
    public int getArtisStartPos() {
        return mArtisStartPos;
    }

    public int getComposerStartPos() {
        return mComposerStartPos;
    }

    public int getAlbumStartPos() {
        return mAlbumStartPos;
    }

    public int getSongStartPos() {
        return mSongStartPos;
    }
}
