/*
 * Loads artists from MediaStore into Artist models and gives each one a representative album id
 * and cover path. A single query over all albums builds an artist-to-album map first. Artists
 * missing from that map get a separate per-artist album query, and so does every artist when the
 * albums table has no artist id column. Cover paths whose files do not exist are cleared. When
 * folders are selected, track and album counts are rebuilt from LocalSongLoader tracks for which
 * SelectedFolders.isInSelectedFolder is false, and artists left with none are removed.
 */
package com.teltario.music.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.teltario.music.model.Artist;
import com.teltario.music.model.Track;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.SelectedFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads artists. Each artist gets one of its albums' ids as albumId and that album's art path as
 * coverPath.
 */
public final class ArtistLoader extends BaseMediaLoader {
    /**
     * Read by index below: 0 is the id, 1 the name, 2 the album count and 3 the track count.
     */
    private static String[] columns = {
            BaseColumns._ID, ArtistColumns.ARTIST,
            ArtistColumns.NUMBER_OF_ALBUMS, ArtistColumns.NUMBER_OF_TRACKS   
    };
    private final ArrayList<Artist> artists = new ArrayList<Artist>();

    public ArtistLoader(Context context) {
        super(context);
    }

    /**
     * Returns null when the albums table has no artist id column, which sends every artist to its
     * own query. A null or empty cursor gives an empty map.
     */
    private static Map<Long, AlbumInfo> loadAlbumInfoMap(Context ctx) {
        // Maps each artist id to one of the artist's albums (id and art)
        ContentResolver resolver = ctx.getContentResolver();
        String[] cols = new String[] {
                BaseColumns._ID, AudioColumns.ARTIST_ID, AlbumColumns.ALBUM_ART
        };
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, cols, null,
                null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);

        Map<Long, AlbumInfo> map = new HashMap<Long, AlbumInfo>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                try {
                    // getColumnIndex would return -1 for a missing column, so presence is checked
                    // once before the loop.
                    cursor.getColumnIndexOrThrow(AudioColumns.ARTIST_ID);
                } catch (IllegalArgumentException e) {
                    Log.w("ArtistLoader", "AudioColumns.ARTIST_ID is not exist");
                    cursor.close();
                    return null;
                }
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                    long artistId = cursor.getLong(cursor.getColumnIndex(AudioColumns.ARTIST_ID));
                    String uri = cursor.getString(cursor.getColumnIndex(AlbumColumns.ALBUM_ART));

                    // Later rows overwrite earlier ones, so each artist ends up with its last
                    // album in the default album order. Example: artist 7 with albums on rows 1
                    // and 4 maps to the row-4 album.
                    map.put(artistId, new AlbumInfo(id, uri));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return map;
    }
    
    @Override
    public Object loadInBackground() {
        Context context = getContext();
        // A fresh local list is built and returned on every call; it shadows the artists field.
        ArrayList<Artist> artists = new ArrayList<Artist>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, columns, null, null,
                PreferenceStore.getInstance(context).getArtistSortOrder());
        
        Map<Long, AlbumInfo> infoMap = loadAlbumInfoMap(getContext());
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                int albumNumber = cursor.getInt(2);
                int songNumber = cursor.getInt(3);
                // Note the argument order: the track count comes before the album count.
                Artist artist = new Artist(id, name, songNumber, albumNumber);
                long albumId;
                String albumArt;
                if (infoMap == null || !infoMap.containsKey(id)) {
                    // Query the artist's albums and take the first one's art as the cover
                    ContentResolver res = getContext().getContentResolver();
                    Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", id);
                    // Unlike the map, this fallback takes the first album in default order.
                    Cursor c = res.query(uri, new String[] {
                            BaseColumns._ID, AlbumColumns.ALBUM_ART
                    }, null, null, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
                    
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            albumId = c.getLong(c.getColumnIndex(BaseColumns._ID));
                            albumArt = c.getString(c.getColumnIndex(AlbumColumns.ALBUM_ART));
                        } else {
                            // With no album the id is -1 and the path is empty. new
                            // File("").exists() is false, so coverPath ends up null.
                            albumId = -1;
                            albumArt = "";
                        }
                        c.close();
                        
                    } else {
                        albumId = -1;
                        albumArt = "";
                    }
                    
                    AlbumInfo info = new AlbumInfo(albumId, albumArt);
                    albumId = info.albumId;
                    albumArt = info.albumArt;
                } else {
                    albumId = infoMap.get(id).albumId;
                    albumArt = infoMap.get(id).albumArt;
                }
                
                artist.albumId = albumId;
                artist.coverPath = albumArt;
                // A null art path stays null; only a non-null path to a missing file is cleared.
                if (albumArt != null && !(new File(albumArt)).exists()) {
                    // Cover file not found
                    artist.coverPath = null;
                }
                artists.add(artist);
            } while (cursor.moveToNext());
        }
        
        if (cursor != null) cursor.close();
        
        // With selected folders, each artist keeps only tracks for which isInSelectedFolder is
        // false. albumCount becomes the number of distinct track.albumId values among them and
        // trackCount the size of a.tracks. Artists with no tracks are removed.
        if (SelectedFolders.hasSelectedFolders()) {
            List<Track> tracks = LocalSongLoader.getSongs(getContext());
            Map<Artist, Set<Long>> artistAlbum = new HashMap<Artist, Set<Long>>();
            for (Track track : tracks) {
                long artistId = track.artistId;
                for (Artist a : artists) {
                    // Each track is compared with every artist, so the cost grows with tracks
                    // times artists.
                    if (a.artistId == artistId && !SelectedFolders.isInSelectedFolder(track)) {
                        a.tracks.add(track);
                        if (!artistAlbum.containsKey(a)) {
                            artistAlbum.put(a, new HashSet<Long>());
                        }
                        Set<Long> albumSet = artistAlbum.get(a);
                        albumSet.add(new Long(track.albumId));
                        artistAlbum.put(a, albumSet);
                    }
                }
            }
            
            for (Artist a : artists) {
                Set<Long> albums  = artistAlbum.get(a);
                // Artists with no kept tracks have no entry and keep the MediaStore album count,
                // but they are removed below anyway.
                if (albums != null) {
                    // Example: kept tracks in albums 3, 3 and 5 give albumCount 2 and, below,
                    // trackCount 3.
                    a.albumCount = albums.size();
                }
            }
            
            // Collected first and removed afterwards to avoid ConcurrentModificationException in
            // the for-each loop.
            Set<Artist> emptyArtist = new HashSet<Artist>();
            for (Artist a : artists) {
                a.trackCount = a.tracks.size();
                if (a.trackCount <= 0) {
                    emptyArtist.add(a);
                }
            }
            artists.removeAll(emptyArtist);
            
        }
        
        return artists;
    }

}
