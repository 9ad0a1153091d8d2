package com.teltario.music.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltario.music.IMediaPlaybackService;
import com.teltario.music.MediaPlaybackService;
import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.BaseActivity;
import com.teltario.music.view.beatview.BeatView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * The screens' side of the playback service and of the library data: binding, the queue and
 * transport commands, and the data calls that go through the media store or MusicDatabase. The
 * queue holds MusicDatabase track ids.
 */
public final class TrackActions {
    private static final String TAG = "AsusMusic.TrackActions";

    /** The bound playback service, or null while no screen is bound. */
    public static IMediaPlaybackService sService;

    private static final HashMap<Context, ServiceConnectionWrapper> connections =
            new HashMap<Context, ServiceConnectionWrapper>();

    private TrackActions() {
    }

    /**
     * Starts the playback service and binds to it. The returned token is handed back to
     * unbindFromService; null means the bind failed.
     */
    public static ContextWrapperHolder bindToService(Context context, ServiceConnection connection) {
        ContextWrapper wrapper = new ContextWrapper(context);
        wrapper.startService(new Intent(wrapper, MediaPlaybackService.class));
        ServiceConnectionWrapper binder = new ServiceConnectionWrapper(connection);
        if (wrapper.bindService(new Intent(wrapper, MediaPlaybackService.class), binder, 0)) {
            connections.put(wrapper, binder);
            return new ContextWrapperHolder(wrapper);
        }
        return null;
    }

    public static void unbindFromService(ContextWrapperHolder token) {
        if (token == null) {
            return;
        }
        ServiceConnectionWrapper binder = connections.remove(token.wrapper);
        if (binder != null) {
            token.wrapper.unbindService(binder);
        }
        if (connections.isEmpty()) {
            sService = null;
        }
    }

    /** Plays tracks from position; with shuffle on, the rest follows in a shuffled order. */
    public static void playTracks(Context context, List<TrackSource> tracks, int position, boolean shuffle) {
        long[] ids = MusicDatabase.getInstance(context).addTracks(tracks);
        if (sService == null || ids.length == 0) {
            return;
        }
        try {
            sService.setShuffleMode(shuffle ? 1 : 0);
            sService.clearQueue();
            sService.enqueue(ids, 3);
            sService.setQueuePosition(Math.max(0, Math.min(position, ids.length - 1)));
            Analytics.trackPlayList(ids);
        } catch (RemoteException e) {
            Log.e(TAG, "playTracks", e);
        }
    }

    /** Plays the whole list from its first track, in list order. */
    public static void playAll(Context context, List<TrackSource> tracks) {
        playTracks(context, tracks, 0, false);
    }

    /** Shuffle all: the list from a random track, the rest in a shuffled order. */
    public static void partyPlay(Context context, List<TrackSource> tracks) {
        playTracks(context, tracks, tracks.isEmpty() ? 0 : new Random().nextInt(tracks.size()), true);
    }

    /** Puts the track right after the playing one. */
    public static void playNext(Context context, TrackSource track) {
        enqueue(context, java.util.Collections.singletonList(track), 2);
    }

    public static void addToQueue(Context context, TrackSource track) {
        enqueue(context, java.util.Collections.singletonList(track), 3);
    }

    public static void addToQueue(Context context, List<TrackSource> tracks) {
        enqueue(context, tracks, 3);
    }

    public static void enqueueAll(Context context, List<TrackSource> tracks) {
        enqueue(context, tracks, 3);
    }

    private static void enqueue(Context context, List<TrackSource> tracks, int action) {
        long[] ids = MusicDatabase.getInstance(context).addTracks(tracks);
        if (sService != null && ids.length > 0) {
            sService.enqueue(ids, action);
        }
    }

    public static void moveItem(int from, int to) {
        try {
            if (sService != null) {
                sService.moveQueueItem(from, to);
            }
        } catch (RemoteException e) {
        }
    }

    /** Removes the queue entry at position; returns how many entries went. */
    public static int removeQueueItem(int position) {
        try {
            return sService == null ? 0 : sService.removeFromQueue(position, position);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static boolean isPlaying() {
        try {
            return sService != null && sService.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static boolean isQueueEmpty() {
        return getTrackIds().length == 0;
    }

    public static long[] getQueue() {
        return getTrackIds();
    }

    /** The queue's tracks, in queue order. */
    public static List<TrackSource> getPlayQueue(Context context) {
        List<TrackSource> tracks = new ArrayList<TrackSource>();
        for (long trackId : getTrackIds()) {
            Cursor cursor = MusicDatabase.getInstance(context).queryTrackById(trackId);
            TrackSource track = TrackSource.fromCursor(cursor);
            if (cursor != null) {
                cursor.close();
            }
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }

    /** The file or address the service plays. */
    public static String getCurrentPath(Context context) {
        try {
            return sService == null ? null : sService.getPath();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static int getRepeatMode() {
        try {
            return sService == null ? 0 : sService.getRepeatMode();
        } catch (RemoteException e) {
            return 0;
        }
    }

    /** Off, all, one, off, as the service cycles it; repeating one track turns shuffle off. */
    public static void cycleRepeatMode() {
        try {
            if (sService != null) {
                int mode = sService.getRepeatMode();
                sService.setRepeatMode(mode == 0 ? 2 : mode == 2 ? 1 : 0);
                if (mode == 2) {
                    sService.setShuffleMode(0);
                }
            }
        } catch (RemoteException e) {
        }
    }

    /** The queue's track ids in queue order; empty while unbound. */
    public static long[] getTrackIds() {
        try {
            long[] ids = sService == null ? null : sService.getQueue();
            return ids == null ? new long[0] : ids;
        } catch (RemoteException e) {
            return new long[0];
        }
    }

    /** Takes every entry of the track out of the queue; returns how many went. */
    public static int removeTrack(long trackId) {
        try {
            return sService == null ? 0 : sService.removeTrack((int) trackId);
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void notifyTracksRemoved(long[] trackIds) {
        for (long trackId : trackIds) {
            removeTrack(trackId);
        }
    }

    public static TrackSource getCurrentSource() {
        try {
            return sService == null ? null : sService.getTrackSource();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static void stopPlayback() {
        try {
            if (sService != null) {
                sService.stop();
            }
        } catch (RemoteException e) {
        }
    }

    /** Shows the beat view on the playing track and the progress bar while it loads. */
    public static void bindPlayState(TrackSource source, BeatView beatView, ProgressBar progressBar) {
        TrackSource current = getCurrentSource();
        showPlayState(current != null && source != null && current.trackId == source.trackId,
                beatView, progressBar);
    }

    public static void bindQueuePlayState(TrackSource source, BeatView beatView, ProgressBar progressBar,
            int position) {
        int playing = -1;
        try {
            playing = sService == null ? -1 : sService.getQueuePosition();
        } catch (RemoteException e) {
        }
        showPlayState(position == playing, beatView, progressBar);
    }

    public static void bindBeatViews(PlayListSource source, BeatView beatView, ProgressBar progressBar,
            int position) {
        TrackSource current = getCurrentSource();
        showPlayState(current != null && source.uri != null && source.uri.equals(current.uri),
                beatView, progressBar);
    }

    /** On the playing track the beat view takes the track number's place. */
    public static void bindTrackNumber(TrackSource source, TextView numberView, BeatView beatView) {
        TrackSource current = getCurrentSource();
        boolean playing = current != null && current.trackId == source.trackId;
        numberView.setVisibility(playing ? View.GONE : View.VISIBLE);
        showPlayState(playing, beatView, null);
    }

    private static void showPlayState(boolean current, BeatView beatView, ProgressBar progressBar) {
        boolean loading = false;
        try {
            loading = current && sService != null && sService.isBuffering();
        } catch (RemoteException e) {
        }
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (beatView != null) {
            beatView.setVisibility(current && !loading ? View.VISIBLE : View.GONE);
            if (current && isPlaying()) {
                beatView.start();
            } else {
                beatView.stop();
            }
        }
    }

    public static void sendBroadcast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    public static void addToFavourites(Context context, List<TrackSource> tracks) {
        MusicDatabase database = MusicDatabase.getInstance(context);
        for (long trackId : database.addTracks(tracks)) {
            database.addFavorite(trackId);
        }
        sendBroadcast(context, "com.teltario.music.favoritechanged");
    }

    public static void removeFromFavorites(Context context, TrackSource track) {
        if (MusicDatabase.getInstance(context).removeFromFavorite(track.trackId) > 0) {
            sendBroadcast(context, "com.teltario.music.favoritechanged");
        }
    }

    /** Counts one more play of the track for the most-played list. */
    public static void updateLastPlayed(Context context, TrackSource track) {
        if (track != null && track.trackId >= 0) {
            MusicDatabase.getInstance(context).addToMostPlayed(track.trackId);
        }
    }

    /** Forgets the tracks of a media server that has gone from the network. */
    public static void removeStaleDevice(Context context, String uuid) {
        if (MusicDatabase.getInstance(context).deleteDLNASourceByUUID(uuid) > 0) {
            sendBroadcast(context, "com.teltario.music.favoritechanged");
            sendBroadcast(context, "com.teltario.music.playlistchanged");
        }
    }

    /** Play-from is off: the media servers leave the drawer. */
    public static void notifyDmcOff(BaseActivity activity) {
        activity.setPlaylistEntries(new java.util.LinkedHashMap<String, String>());
    }

    /** Offers the playlists to add a media server's track to. */
    public static void addToPlaylist(Activity activity, TrackSource track) {
        PlaylistUtils.showAddToPlaylistDialog(activity, java.util.Collections.singletonList(track), 3);
    }

    public static void addAllToPlaylist(Activity activity, List<TrackSource> tracks) {
        PlaylistUtils.showAddToPlaylistDialog(activity, tracks, 4);
    }

    /** Returns the number of records updated. */
    public static int updateTrackRecord(Context context, String cloudId, TrackSource track) {
        return MusicDatabase.getInstance(context).updateTracks(TrackSource.toContentValues(track),
                "cloud_id=?", new String[] { cloudId });
    }

    /** The media store's music track of that file name (a finished download), or null. */
    public static TrackSource findTrackByFileName(Context context, String fileName) {
        Cursor cursor = queryMediaStore(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + "=1",
                new String[] { fileName }, null);
        if (cursor == null) {
            return null;
        }
        TrackSource track = TrackSource.fromCursorFirst(cursor);
        cursor.close();
        return track;
    }

    /** Returns null where the media store refuses the query. */
    public static Cursor queryMediaStore(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RuntimeException e) {
            Log.e(TAG, "queryMediaStore " + uri, e);
            return null;
        }
    }

    /** Maps each music file's path to its media store id. */
    public static HashMap<String, Long> getAudioIdsByPath(Context context) {
        HashMap<String, Long> ids = new HashMap<String, Long>();
        Cursor cursor = queryMediaStore(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "_id", "_data" }, "is_music=1", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.put(cursor.getString(1), cursor.getLong(0));
            }
            cursor.close();
        }
        return ids;
    }

    /** Returns the number of playlists deleted, or -1 when the media store refused. */
    public static int deleteMediaStorePlaylist(Context context, long playlistId) {
        try {
            return context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    "_id=?", new String[] { String.valueOf(playlistId) });
        } catch (RuntimeException e) {
            Log.e(TAG, "deleteMediaStorePlaylist", e);
            return -1;
        }
    }

    public static void renameMediaStorePlaylist(Context context, long playlistId, String oldName,
            String newName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, newName);
        try {
            context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    "_id=? AND name=?", new String[] { String.valueOf(playlistId), oldName });
        } catch (RuntimeException e) {
            Log.e(TAG, "renameMediaStorePlaylist", e);
        }
    }

    /**
     * Runs the task on the thread pool when parallel is true, else on the serial executor.
     */
    @SafeVarargs
    public static <T> void executeTask(boolean parallel, AsyncTask<T, ?, ?> task, T... params) {
        task.executeOnExecutor(parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, params);
    }

    /** The album's cover from the media store, or null when it has none. */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault) {
        if (albumId < 0) {
            return null;
        }
        Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        ContentResolver resolver = context.getContentResolver();
        try {
            InputStream in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The track's audio file: the media store's _data for a library track, else its uri. */
    public static String getTrackPath(Context context, TrackSource source) {
        String path = source.uri;
        if (source.audioId >= 0) {
            Cursor cursor = queryMediaStore(context,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, source.audioId),
                    new String[] { MediaStore.Audio.Media.DATA }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }

    /** The cover in the track's own file (albumId below 0) or the album's, or null. */
    public static Bitmap getArtworkFromFile(Context context, long songId, long albumId) {
        Uri uri = albumId < 0 ? Uri.parse("content://media/external/audio/media/" + songId + "/albumart")
                : ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The phone's call state; 0 (idle) where it can't be read. */
    public static int getCallState(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
        } catch (RuntimeException e) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /** The id of the external storage's file system, or -1. */
    public static int getCardId(Context context) {
        Cursor cursor = queryMediaStore(context, Uri.parse("content://media/external/fs_id"), null, null,
                null, null);
        int id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    public static void debugLog(String message) {
        Log.d(TAG, message);
    }

    public static void logException(Exception e) {
        Log.d(TAG, e.getMessage(), e);
    }

    // ---- util layer: ringtones, the tag editor's album artist ----

    /** The track's album artist, which the tag editor shows (MediaStore's album_artist). */
    public static String getExtraInfo(Context context, TrackSource track) {
        Cursor cursor = queryMediaStore(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.audioId),
                new String[] { "album_artist" }, null, null, null);
        String albumArtist = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albumArtist = cursor.getString(0);
            }
            cursor.close();
        }
        return albumArtist;
    }

    /** Makes the library track the phone's ringtone (the first SIM's on a dual-SIM phone). */
    public static void setRingtone(Context context, long trackId) {
        writeRingtone(context, Settings.System.RINGTONE, trackId);
    }

    public static void addContactToSim1(Activity activity, long trackId) {
        setRingtone(activity, trackId);
    }

    public static void addContactToSim2(Activity activity, long trackId) {
        writeRingtone(activity, Settings.System.RINGTONE + "_2", trackId);
    }

    /** True on a phone set up for two SIMs (the radio's multi-SIM setting dsds or dsda). */
    public static boolean isDualSim() {
        String config = SystemProperties.get("persist.radio.multisim.config");
        return "dsds".equals(config) || "dsda".equals(config);
    }

    private static void writeRingtone(Context context, String setting, long trackId) {
        String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId).toString();
        try {
            Settings.System.putString(context.getContentResolver(), setting, uri);
            Analytics.trackEvent("RingtoneTracking", "SetRingtone");
        } catch (SecurityException e) {
            Log.e("TrackActions", "no permission to write the ringtone setting", e);
        }
    }

    // The library screens' track headers.

    /** A track list header's repeat button: shows the repeat mode and cycles it when tapped. */
    public static void bindRepeatButton(Context context, ImageButton button, TextView label) {
        button.setOnClickListener(new PlayModeToggleListener(label, context));
        updateRepeatButton(button, label);
    }

    /** Shows the service's mode: 1 repeats the track, 2 all tracks, 0 none. */
    public static void updateRepeatButton(ImageButton button, TextView label) {
        int mode = getRepeatMode();
        button.setImageResource(mode == 1 ? R.drawable.repeat_one : mode == 2 ? R.drawable.repeat_all : R.drawable.repeat_off);
        label.setText(mode == 1 ? R.string.repeat_one_label : mode == 2 ? R.string.repeat_all_label : R.string.repeat_none_label);
    }

    /** Shows the summed length of the tracks. */
    public static void showTotalDuration(Context context, TextView view, List<TrackSource> tracks) {
        long total = 0;
        for (TrackSource track : tracks) {
            if (track.duration > 0) {
                total += track.duration;
            }
        }
        view.setText(MusicStringUtils.formatElapsedTime(context, total / 1000));
    }

    /** Shows the track's title, artist, album, length and file. */
    public static void showTrackDetails(Context context, TrackSource track) {
        String details = track.mTitle + "\n" + track.artist + "\n" + track.album + "\n"
                + MusicStringUtils.formatElapsedTime(context, Math.max(track.duration, 0) / 1000)
                + "\n" + track.uri;
        new android.app.AlertDialog.Builder(context).setTitle(R.string.track_details)
                .setMessage(details).setPositiveButton(android.R.string.ok, null).show();
    }
}
