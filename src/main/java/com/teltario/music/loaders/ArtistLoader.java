/*
 * Loads every artist from the media store's artist table and attaches one album id to each, to
 * serve as the artist's representative album. Before walking the artist cursor, loadInBackground
 * builds a map from artist id to album id with a single query over the album table. Artists
 * missing from that map fall back to a separate query per artist, and so do all artists when the
 * map is null. The artist cursor is read by position, so the projection order must stay as
 * declared.
 */
package com.teltario.music.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Artist;
import com.teltario.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistLoader extends BaseMediaLoader<List<Artist>> {
    public static final String TAG = "ArtistLoader";
    /**
     * Cleared and refilled on each load, and returned itself.
     */
    private final ArrayList<Artist> mArtistsList = new ArrayList<Artist>();
    private static String[] mColumns = new String[]{
        AudioColumns._ID, 
        AudioColumns.ARTIST,
        ArtistColumns.NUMBER_OF_ALBUMS, 
        ArtistColumns.NUMBER_OF_TRACKS
    };

    public ArtistLoader(Context context) {
        super(context);
    }

    @Override
    public List<Artist> loadInBackground() {
        mArtistsList.clear();
        Cursor c = makeArtistCursor(getContext());
        Map<Long, Long> artistAlbumMap = getArtistAlbumMap(getContext());
        if (c != null && c.moveToFirst()) {
            do {
                long id = c.getLong(0);
                String artistName = c.getString(1);
                int albumNumber = c.getInt(2);
                int songNumber = c.getInt(3);
                long albumId;
                Artist artist = new Artist(id, artistName, songNumber, albumNumber);
                // The fallback yields -1 when the artist has no albums, so mAlbumId may be -1.
                if (artistAlbumMap == null || !artistAlbumMap.containsKey(id)) {
                    albumId = getAlbumIdByArtistId(getContext(), id);
                } else {
                    albumId = artistAlbumMap.get(id);
                }
                artist.mAlbumId = albumId;
                mArtistsList.add(artist);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return mArtistsList;
    }

    /**
    * Returns the first album id of the artist, ordered by album key, or -1 if there is none.
    */
    private static long getAlbumIdByArtistId(Context context, long artistId) {
        // Stays -1 when the query returns null or no rows.
        long albumId = -1;
        ContentResolver resolver = context.getContentResolver();
        final String[] colums = new String[] { AudioColumns._ID }; 
        Cursor c = resolver.query(
                MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
                colums, null, null, AlbumColumns.ALBUM_KEY);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                albumId = c.getLong(c.getColumnIndex(AudioColumns._ID));
            }
            c.close();
        }
        return albumId;
    }

    /**
     * Rows come back in album-key order, and each put replaces the previous entry for the same
     * artist, so the map ends up holding the last of that artist's albums in album-key order; an
     * artist with albums A, B, C by key maps to C. Returns an empty map when there are no albums,
     * and null when the cursor lacks an artist id column.
     */
    private static Map<Long, Long> getArtistAlbumMap(Context context) {
        ContentResolver resolver = context.getContentResolver();
        final String [] colums = new String[] { AudioColumns._ID , AudioColumns.ARTIST_ID }; 
        Cursor c = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, colums,
                 null, null, AlbumColumns.ALBUM_KEY);
        Map<Long, Long> artistAlbumMap = new HashMap<Long, Long>();
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                try {
                    // Checked once before the loop, so a provider without the artist id column
                    // makes the caller fall back to per-artist queries instead of failing inside
                    // the loop.
                    c.getColumnIndexOrThrow(AudioColumns.ARTIST_ID);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "AudioColumns.ARTIST_ID is not exist");
                    c.close();
                    return null;
                }
                do {
                    long artistId;
                    long albumId = c.getLong(c.getColumnIndex(AudioColumns._ID));
                    artistId = c.getLong(c.getColumnIndex(AudioColumns.ARTIST_ID));
                    artistAlbumMap.put(artistId, albumId);
                } while (c.moveToNext());
            }
            c.close();
        }
        return artistAlbumMap;
    }
    
    public final static Cursor makeArtistCursor(Context context) {
        return context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                mColumns, null, null, PreferenceUtils.getInstance(context).getArtistSortOrder());
    }
}
