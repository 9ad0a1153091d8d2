/*
 * Loads all albums from MediaStore into Album models and drops cover paths whose files are
 * missing. queryAlbumCursor returns null without storage-read permission, which yields an empty
 * list. When folders are selected, each album's tracks are gathered from LocalSongLoader, its
 * count is rebuilt, and empty albums are removed.
 */
package com.teltario.music.loader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.support.v4.content.ContextCompat;

import com.teltario.music.model.Album;
import com.teltario.music.model.Track;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.SelectedFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AlbumLoader extends BaseMediaLoader {
	
	/**
	 * Order matters: loadInBackground reads these columns by index 0 to 5.
	 */
	private static String[] columns = { BaseColumns._ID, AlbumColumns.ALBUM,
	    AlbumColumns.ARTIST, AlbumColumns.NUMBER_OF_SONGS,
	    AlbumColumns.FIRST_YEAR, AlbumColumns.ALBUM_ART};
	/**
	 * Reused: the list is cleared at the start of each load and returned itself, so callers share
	 * one list.
	 */
	private final ArrayList<Album> albums = new ArrayList<Album>();
	
	public AlbumLoader(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Sorted by the stored album sort order. Callers must handle null and close the returned
	 * cursor.
	 */
	public final static Cursor queryAlbumCursor(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            
            return context.getContentResolver()
                    .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
                            columns, null, null, 
                            PreferenceStore.getInstance(context).getAlbumSortOrder());
        }
        
        return null;
    }

	@Override
	public Object loadInBackground() {
		albums.clear();
		Cursor cursor = queryAlbumCursor(getContext());
		if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	            	long albumId = cursor.getLong(0);
	            	String albumName = cursor.getString(1);
	            	String artistName = cursor.getString(2);
	            	int trackCount = cursor.getInt(3);
	            	String firstYear = cursor.getString(4);
	            	String cover = cursor.getString(5);
	            	Album model = new Album(albumId, albumName, artistName,
	            			trackCount, firstYear);
	            	model.coverPath = cover;
	            	// Example: an art path pointing to a file that no longer exists leaves
	            	// coverPath null, so no broken image path is kept.
	            	if (cover != null && !(new File(cover)).exists()) {
	            		// The cover file is not exist....
	            		model.coverPath = null;
	            	}
	            	albums.add(model);
	            } while (cursor.moveToNext());
	        }
	    }
		
		if (cursor != null) cursor.close();
		
        // Tracks are matched to albums by track.albumId and kept when isInSelectedFolder is false.
        // An album left with no tracks is removed.
        if (SelectedFolders.hasSelectedFolders()) {
            // Each track is checked against every album, so the work grows with tracks times
            // albums.
            List<Track> tracks = LocalSongLoader.getSongs(getContext());
            for (Track track : tracks) {
                long albumId = track.albumId;
                for (Album a : albums) {
                    if (a.albumId == albumId && !SelectedFolders.isInSelectedFolder(track)) {
                        a.addTrack(track);
                    }
                }
            }
            // Albums are collected first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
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
