/*
 * Checks that deleting tracks removes them from both the media store and the play queue. The test
 * scans a temporary music folder, binds TrackActions to a playback service built by Robolectric,
 * queues every local track and deletes the first and third. The service handle is left in a static
 * field, which stop clears after the test.
 */
package com.teltario.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.TrackActions;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DeleteTracksTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    @After
    public void stop() {
        TrackActions.sService = null;
    }

    @Test
    public void deletingTwoTracksRemovesThemFromTheLibraryAndTheQueue() throws Exception {
        TestLibrary.scan(music.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Every data source reports a 1000 ms duration and zero preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Makes bindService for this component return the built service's binder, so binding stays
        // in process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent()));
        TrackActions.bindToService(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the loader on the test thread. Indexes 0 to 2 are used below with one row expected
        // to remain, so the scan yields three tracks.
        List<TrackSource> tracks = TrackSource.fromLibraryItems((List<Track>) new LocalSongLoader(app).loadInBackground());
        TrackActions.playTracks(app, tracks, 0, false);
        shadowOf(Looper.getMainLooper()).idle();

        // Deletes indexes 0 and 2, which leaves index 1 as the only media-store row and the only
        // queued id.
        MusicDataUtils.deleteTracks(app, Arrays.asList(tracks.get(0), tracks.get(2)));
        shadowOf(Looper.getMainLooper()).idle();

        Cursor left = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(tracks.get(1).mTitle, left.getString(0));
        left.close();
        assertArrayEquals(new long[] { tracks.get(1).trackId }, TrackActions.getQueue());
    }
}
