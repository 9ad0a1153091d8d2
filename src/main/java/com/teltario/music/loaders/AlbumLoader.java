/*
 * Loads every album from the media store's album table into Album objects on a background thread.
 * makeAlbumCursor builds the query with the user's saved album sort order. loadInBackground walks
 * that cursor once, copies each row into a new Album and closes the cursor when done.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Album;
import com.teltario.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumLoader extends BaseMediaLoader<List<Album>> {
    /**
     * Reused across loads: it is cleared at the start of each load and then returned, so callers
     * receive the same list instance every time.
     */
    private final ArrayList<Album> mAlbumsList = new ArrayList<Album>();
    /**
     * Column order matters, because loadInBackground reads the fields by position 0 to 5 in
     * exactly this order.
     */
    private static String[] mColumns = new String[]{
        MediaStore.Audio.Albums._ID, 
        MediaStore.Audio.AlbumColumns.ALBUM,
        MediaStore.Audio.AlbumColumns.ARTIST, 
        MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS, 
        MediaStore.Audio.AlbumColumns.FIRST_YEAR, 
        MediaStore.Audio.Albums.ALBUM_ART 
    };

    public AlbumLoader(Context context) {
        super(context);
    }

    @Override
    public List<Album> loadInBackground() {
        mAlbumsList.clear();
        Cursor c = makeAlbumCursor(getContext());
        if (c != null && c.moveToFirst()){
            do {
                long id = c.getLong(0);
                String albumName = c.getString(1);
                String artistName = c.getString(2);
                int songNumber = c.getInt(3);
                String year = c.getString(4);
                String albumArt = c.getString(5);
                Album album  = new Album(id, albumName, artistName, songNumber, year);
                // The art path is not a constructor argument, so it is set on the field after
                // construction.
                album.mAlbumArt = albumArt;
                mAlbumsList.add(album);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return mAlbumsList;
    }
    
    public final static Cursor makeAlbumCursor(Context context) {
        return context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                mColumns, null, null, PreferenceUtils.getInstance(context).getAlbumSortOrder());
    }
}
