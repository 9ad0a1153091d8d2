/*
 * Loads every playlist with its tracks from MusicDatabase, after syncing the system's MediaStore
 * playlists into it. loadPlaylists first imports each MediaStore playlist whose provider id is not
 * yet known and renames those that are. It then reads the playlist rows into an ordered map keyed
 * by playlist id, and finally reads the playlist track rows and appends each one to its playlist.
 * The sync runs first so the two reads see the imported and renamed playlists.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.util.MusicDataUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class PlaylistLoader extends BaseMediaLoader {

    private final ArrayList<Playlist> playlists = new ArrayList<>();
    private Context mContext;

    public PlaylistLoader(final Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Runs on the loader's background thread through loadInBackground; the MediaStore sync writes
     * to the database on every load.
     */
    private List<Playlist> loadPlaylists() {
        final MusicDatabase db = MusicDatabase.getInstance(getContext());
        final Context context = getContext();
        try {
            final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
            Cursor systemPlaylist = context.getContentResolver().query(uri, null, null, null,
                    null);

            if (systemPlaylist != null) {
                Log.v("AsusMusic.DB", "Sync playlist count = " + systemPlaylist.getCount()
                        + "...");
                if (systemPlaylist.moveToFirst()) {
                    do {
                        long providerId = systemPlaylist.getLong(systemPlaylist
                                .getColumnIndex(MediaStore.Audio.Playlists._ID));
                        String title = systemPlaylist.getString(systemPlaylist
                                .getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        String path = systemPlaylist.getString(systemPlaylist
                                .getColumnIndex(MediaStore.Audio.Playlists.DATA));

                        // A negative id means the playlist has not been imported yet. Otherwise
                        // only the name is updated from MediaStore, so a rename made outside the
                        // app carries over.
                        long id = db.getPlaylistIdByProviderId(providerId);
                        if (id < 0) {
                            db.importPlaylist(context, providerId, title, path);
                        } else {
                            db.renamePlaylist(context, id, title);
                        }
                    } while (systemPlaylist.moveToNext());
                }
                systemPlaylist.close();
            }
        } catch (SecurityException e) {
            // no permission to read the system playlists; skip the sync
        }

        // LinkedHashMap keeps the order in which queryPlaylists returns the rows; if an id appears
        // more than once, the first title wins.
        LinkedHashMap<Long, Playlist> map = new LinkedHashMap<>();
        Cursor cursor;
        cursor = MusicDatabase.getInstance(getContext().getApplicationContext()).queryPlaylists();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(
                        "playlist_id"));

                final String title = cursor.getString(cursor.getColumnIndex(
                        "playlist_name"));

                if (!map.containsKey(id)) {
                    map.put(id, new Playlist(id, title));
                }
            } while (cursor.moveToNext());
        }

        // Playlist track rows are matched to playlists by playlist_id; a row whose playlist id is
        // not in the map is dropped.
        Cursor settingCursor = MusicDatabase.getInstance(getContext().getApplicationContext())
                .queryPlaylistTracks(mContext);

        if (settingCursor != null && settingCursor.moveToFirst()) {
            // Computed once per load: on API 23 and later with the SD card available, each row
            // goes through refreshPlayListSource, and the object it returns replaces the source.
            final boolean mNeedRefresh = Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.M && MusicDataUtils.isSdCardAvailable();
            do {

                long trackId = settingCursor.getLong(settingCursor.getColumnIndex(
                        "track_id"));
                long providerId = settingCursor.getLong(settingCursor.getColumnIndex(
                        "audio_id"));
                String accountId = settingCursor.getString(settingCursor.getColumnIndex(
                        "cloud_id"));
                String cloudType = settingCursor.getString(settingCursor.getColumnIndex(
                        "cloud_type"));
                String titleKey = settingCursor.getString(settingCursor.getColumnIndex(
                        "uri"));
                String title = settingCursor.getString(settingCursor.getColumnIndex(
                        "title"));

                long albumId = settingCursor.getLong(settingCursor.getColumnIndex(
                        "album_id"));

                String albumName = settingCursor.getString(settingCursor.getColumnIndex(
                        "album"));
                long artistId = settingCursor.getLong(settingCursor.getColumnIndex(
                        "artist_id"));
                String artistName = settingCursor.getString(settingCursor.getColumnIndex(
                        "artist"));
                String composer = settingCursor.getString(settingCursor.getColumnIndex(
                        "composer"));
                String genreName = settingCursor.getString(settingCursor.getColumnIndex(
                        "genre"));
                long duration = settingCursor.getLong(settingCursor.getColumnIndex(
                        "duration"));
                String thumbnailUri = settingCursor
                        .getString(settingCursor.getColumnIndex(
                                "thumbnail_uri"));

                long dateAdded = settingCursor
                        .getLong(settingCursor.getColumnIndex("date_added"));
                String displayName = settingCursor.getString(settingCursor.getColumnIndex(
                        "display_name"));
                String account = settingCursor.getString(settingCursor.getColumnIndex(
                        "account"));
                int cloudFileId = settingCursor.getInt(settingCursor.getColumnIndex(
                        "cloud_file_id"));
                long playlistTrackId = settingCursor.getLong(settingCursor.getColumnIndex(
                        "playlist_track_id"));
                long playlistId = settingCursor.getLong(settingCursor.getColumnIndex(
                        "playlist_id"));
                String playlistName = settingCursor.getString(settingCursor.getColumnIndex(
                        "playlist_name"));
                int sampleRate = settingCursor.getInt(settingCursor.getColumnIndex(
                        "sample_rate"));

                PlayListSource playlistTrack = new PlayListSource(
                        providerId, accountId, cloudType, titleKey, title,
                        albumId, albumName, artistId, artistName, composer, genreName,
                        duration,
                        thumbnailUri, dateAdded, displayName, account, cloudFileId, sampleRate);

                playlistTrack.trackId = trackId;
                // position holds the playlist_track_id value, not the row's index in the cursor.
                playlistTrack.position = playlistTrackId;
                playlistTrack.playlistName = playlistName;
                playlistTrack.playlistId = playlistId;

                if (mNeedRefresh) {
                    playlistTrack = MusicDatabase.getInstance(mContext)
                            .refreshPlayListSource(playlistTrack, mContext);
                }

                Playlist playlist = map.get(playlistId);
                if (playlist != null) {
                    playlist.sources.add(playlistTrack);
                }
            } while (settingCursor.moveToNext());
        }

        // Both database cursors are closed only after all rows are read; the MediaStore cursor was
        // already closed inside the sync.
        if (cursor != null) {
            cursor.close();
        }

        if (settingCursor != null) {
            settingCursor.close();
        }

        // Each load fills a new list of its own.
        final ArrayList<Playlist> playlists = new ArrayList<>();
        playlists.addAll(map.values());
        return playlists;
    }

    @Override
    public final Object loadInBackground() {
        // Every load re-runs the sync and builds a fresh list.
        return loadPlaylists();
    }
}
