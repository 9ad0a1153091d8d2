/*
 * Loads the most recently modified music tracks from the external MediaStore as Track objects, up
 * to a count taken from PreferenceStore. loadInBackground queries, copies each row, closes the
 * cursor, and then removes tracks inside folders that SelectedFolders selects. The limit applies
 * before that removal, so fewer than the configured count can come back.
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
import java.util.Set;

/**
 * Used to query {@link Track}s from the MediaStore.
 */
public final class SongLoader extends BaseMediaLoader {
    static private String[] projection = {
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
     * Reused across loads and cleared at the start of each one, so every delivered result is this
     * same list instance.
     */
    private final ArrayList<Track> songs = new ArrayList<Track>();

    /**
     * Constructor of <code>SongLoader</code>
     *
     * @param context The {@link Context} to use
     */
    public SongLoader(final Context context) {
        super(context);
    }

    @Override
    public final Object loadInBackground() {
        songs.clear();
        final Context context = getContext();
        // The row limit rides on the sort clause: with a recent count of 20 the order-by becomes
        // "date_modified DESC ,title COLLATE NOCASE ASC  LIMIT 20". Newest files come first, and
        // ties are broken by case-insensitive title.
        final String orderBy = "date_modified DESC ,title COLLATE NOCASE ASC " +
                " LIMIT " + PreferenceStore.getInstance(context).getRecentCount();
        // Same filter as LocalSongLoader: music rows with a non-empty title.
        String select = Audio.Media.IS_MUSIC + "=1";
        select = select + " AND " + Audio.Media.TITLE + " != ''";
        final Cursor c = context.getContentResolver().query(
                Audio.Media.EXTERNAL_CONTENT_URI, projection,
                select, null, orderBy);

        // A null cursor or one with no rows leaves the list empty.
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

        if (c != null) {
            c.close();
        }

        // Filter out hidden items
        if (SelectedFolders.hasSelectedFolders()){
            // Collected first, then removed together, so songs is not changed while it is being
            // iterated; e.g. 20 fetched rows with 2 in selected folders return 18.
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
