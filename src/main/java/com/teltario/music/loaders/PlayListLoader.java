/*
 * Builds the list of playlists with their tracks from the app's own database. It first syncs that
 * database with the platform playlists, then reads the playlist rows into an insertion-ordered map
 * keyed by playlist id. It then reads the playlist-track rows, turning each into a PlayListSource
 * attached to its playlist. The map lets track rows find their playlist by id and keeps playlists
 * in cursor order. The returned list is the loader's own field, cleared and refilled on each load,
 * so every load returns the same list object.
 */
package com.teltario.music.loaders;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Playlist;
import android.content.Context;
import android.database.Cursor;

import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.provider.DBHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayListLoader extends BaseMediaLoader<List<Playlist>>{
    
    private final ArrayList<Playlist> mPlayListList;
    
    public PlayListLoader(Context context) {
        super(context);
        mPlayListList = new ArrayList<Playlist>();
    }
    
    @Override
    public List<Playlist> loadInBackground() {
        // The sync runs first so both cursors below read data that already reflects the platform
        // playlists.
        DBHelper.getInstance(getContext()).syncPlaylistWithContentProvider(getContext());
        // LinkedHashMap keeps playlists in the order of the playlist cursor, which becomes the
        // order of the final list.
        Map<Long, Playlist> playListMap = new LinkedHashMap<Long, Playlist>();
        
        Cursor playlist_cursor = DBHelper.getInstance(getContext().getApplicationContext())
                .getPlayListCursor();
        if (playlist_cursor != null) {
            if (playlist_cursor.moveToFirst()) {
                do {
                    long playlist_id = playlist_cursor.getLong(playlist_cursor.getColumnIndex("playlist_id"));
                    String playlist_name = playlist_cursor.getString(playlist_cursor.getColumnIndex("playlist_name"));
                    // The same playlist id can appear on several rows, so only the first row
                    // creates the Playlist. Playlists with no tracks still appear, with an empty
                    // source list.
                    if (!playListMap.containsKey(playlist_id)) {
                        Playlist playList = new Playlist(playlist_id, playlist_name);
                        playListMap.put(playlist_id, playList);
                    }
                } while (playlist_cursor.moveToNext());
            }
        }

        Cursor c = DBHelper.getInstance(getContext().getApplicationContext()).getPlayListTrackCursor();
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long track_id = c.getLong(c.getColumnIndex("track_id"));
                    long audio_id = c.getLong(c.getColumnIndex("audio_id"));
                    String cloud_id = c.getString(c.getColumnIndex("cloud_id"));
                    String cloud_type = c
                            .getString(c.getColumnIndex("cloud_type"));
                    String uri = c.getString(c.getColumnIndex("uri"));
                    String title = c.getString(c.getColumnIndex("title"));
                    long album_id = c.getLong(c.getColumnIndex("album_id"));
                    String album = c.getString(c.getColumnIndex("album"));
                    long artist_id = c.getLong(c.getColumnIndex("artist_id"));
                    String artist = c.getString(c.getColumnIndex("artist"));
                    String composer = c.getString(c.getColumnIndex("composer"));
                    String genre = c.getString(c.getColumnIndex("genre"));
                    long duration = c.getLong(c.getColumnIndex("duration"));
                    String thumbnail_uri = c.getString(c.getColumnIndex("thumbnail_uri"));
                    long date_added = c.getLong(c.getColumnIndex("date_added"));
                    String display_name = c.getString(c.getColumnIndex("display_name"));
                    String account = c.getString(c.getColumnIndex("account"));
                    int fileId = c.getInt(c.getColumnIndex("cloud_file_id"));
                    // The playlist columns come from the same row, so each source records which
                    // playlist entry it belongs to.
                    long playlist_track_id = c.getLong(c.getColumnIndex("playlist_track_id"));
                    long playlist_id = c.getLong(c.getColumnIndex("playlist_id"));
                    String playlist_name = c.getString(c.getColumnIndex("playlist_name"));

                    PlayListSource source = new PlayListSource(audio_id, cloud_id, cloud_type, uri,
                            title, album_id, album, artist_id, artist, composer, genre, duration,
                            thumbnail_uri, date_added, display_name,account, fileId);
                    source.mTrackId = track_id;
                    source.mPlayListTracksId = playlist_track_id;
                    source.mPlayListName = playlist_name;
                    source.mPlayListId = playlist_id;
                    
                    // Track rows whose playlist id had no row in the playlist cursor find no entry
                    // and are dropped.
                    Playlist playList = playListMap.get(playlist_id);
                    if (playList != null) {
                        playList.mPlayListSources.add(source);
                    }
                } while (c.moveToNext());
            }
        }
        // Both cursors are closed only after both passes have finished.
        if (playlist_cursor != null) playlist_cursor.close();
        if(c != null) c.close();
        // Cleared before refilling so playlists from an earlier load do not remain.
        mPlayListList.clear();
        mPlayListList.addAll(playListMap.values());
        return mPlayListList;
    }
    
}
