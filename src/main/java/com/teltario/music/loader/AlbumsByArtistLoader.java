/*
 * Loads the albums of one artist from MediaStore's per-artist album table into Album models,
 * sorted by the stored artist-album order. Each album gets the artist name passed to the
 * constructor, and cover paths to missing files are cleared. With selected folders, track counts
 * are rebuilt from LocalSongLoader tracks and empty albums are removed, as in AlbumLoader.
 */
package com.teltario.music.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;

import com.teltario.music.model.Album;
import com.teltario.music.model.Track;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.SelectedFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AlbumsByArtistLoader extends BaseMediaLoader {

    /**
     * Read by index 0 to 5 below; the ARTIST value at index 2 is not read, because the
     * constructor's name is used.
     */
    private static String[] columns = { BaseColumns._ID, AlbumColumns.ALBUM,
            AlbumColumns.ARTIST, AlbumColumns.NUMBER_OF_SONGS,
            AlbumColumns.FIRST_YEAR, AlbumColumns.ALBUM_ART};

    /**
     * Cleared and refilled on each load; the same list object is returned every time.
     */
    private final ArrayList<Album> albums = new ArrayList<Album>();
    private final Long artistId;
    private final String artistName;

    /**
     * artistId must be non-null, because it is unboxed for getContentUri.
     */
    public AlbumsByArtistLoader(Context context, Long artistId, String artistName) {
        super(context);
        this.artistId = artistId;
        this.artistName = artistName;
    }

    @Override
    public Object loadInBackground() {
        albums.clear();
        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", artistId);
        // A null or empty cursor leaves the list empty, and the folder filter then has nothing to
        // keep.
        Cursor cursor = resolver.query(uri, columns, null, null, 
                PreferenceStore.getInstance(context).getArtistAlbumSortOrder());
        if (cursor != null && cursor.moveToFirst()) {
            do {
            	long albumId = cursor.getLong(0);
            	String albumName = cursor.getString(1);
            	// Every album takes the constructor's artistName rather than the cursor's ARTIST
            	// value.
            	String artistName = this.artistName;
            	int trackCount = cursor.getInt(3);
            	String firstYear = cursor.getString(4);
            	String cover = cursor.getString(5);
            	Album model = new Album(albumId, albumName, artistName,
            			trackCount, firstYear);
            	model.coverPath = cover;
            	if (cover != null && !(new File(cover)).exists()) {
            		// The cover file is not exist....
            		model.coverPath = null;
            	}
            	albums.add(model);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        
        // As in AlbumLoader, counts are rebuilt from tracks matched by track.albumId for which
        // isInSelectedFolder is false. Albums left with no tracks are dropped.
        if (SelectedFolders.hasSelectedFolders()) {
            List<Track> tracks = LocalSongLoader.getSongs(getContext());
            for (Track track : tracks) {
                long albumId = track.albumId;
                for (Album a : albums) {
                    if (a.albumId == albumId && !SelectedFolders.isInSelectedFolder(track)) {
                        a.addTrack(track);
                    }
                }
            }
            // Removal happens after the scan, because removing inside the for-each loop would
            // throw ConcurrentModificationException.
            Set<Album> emptyAlbums = new HashSet<Album>();
            for (Album a : albums) {
                a.updateTrackCount();
                if (a.trackCount <= 0) {
                    emptyAlbums.add(a);
                }
            }
            albums.removeAll(emptyAlbums);
        }
        return albums;
    }
}
