/*
 * Robolectric tests that start a MediaPlaybackService, bind to it through TrackActions, queue the
 * scanned songs and then hand playback to the PlayToService from Host.playTo with start intents.
 * The setup in play() must finish first: it scans TestLibrary into a temporary folder, makes every
 * shadow media player report 5000 ms, registers the service's binder for bindService, binds,
 * starts the queue at its first item and keeps the service and PlayTo instances in fields. Each
 * test then sends PlayTo commands and service calls, idles or advances the main looper, and checks
 * the renderer's source and play state against the service. stop() clears the static
 * TrackActions.sService after each test.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.teltario.music.host.Host;
import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;
import com.teltario.playto.PlayToService;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Playing to a renderer through the PlayTo app stand-in, and back on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PlayToTest {
    /**
     * JUnit gives each test an empty folder for the scanned songs and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private IMediaPlaybackService service;
    private PlayToService playTo;

    @After
    public void stop() {
        TrackActions.sService = null;
    }

    /**
     * Runs the tasks now due on the main looper without moving its clock, so work posted by binder
     * calls finishes before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the songs from the first (One, Three, Two) on the phone. */
    @Before
    public void play() throws Exception {
        TestLibrary.scan(music.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Every data source reports a 5000 ms duration, so the 1500 ms and 2000 ms waits below
        // stay inside one track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Robolectric does not start a service on bindService, so the binder that a created
        // MediaPlaybackService returns from onBind is registered for its component and handed to
        // the binding call.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                Robolectric.buildService(MediaPlaybackService.class).create().get().onBind(new Intent()));
        TrackActions.bindToService(app, null);
        // The connection is delivered through the main looper, so sService is read only after
        // idling.
        idle();
        service = TrackActions.sService;
        TrackActions.playTracks(app, TrackSource.fromLibraryItems((List<Track>) new LocalSongLoader(app).loadInBackground()),
                0, false);
        idle();
        // Read after playback has begun; both tests drive this instance.
        playTo = Host.playTo;
    }

    @Test
    public void aRendererPlaysTheQueueWhileConnectedAndThePhoneAgainAfter() throws Exception {
        // Connecting plays the current queue item, index 0, on the renderer, so its source must be
        // one.mp3.
        playTo.onStartCommand(new Intent(PlayToService.ACTION_PLAYTO), 0, 1);
        idle();
        assertTrue(playTo.source().endsWith("one.mp3"));
        assertTrue(playTo.renderer().isPlaying());
        // Pause and play on the phone's service are expected to reach the renderer.
        service.pause();
        idle();
        assertFalse(playTo.renderer().isPlaying());
        service.play();
        idle();
        assertTrue(playTo.renderer().isPlaying());
        // From index 0 the next item is Three, so the renderer switches to three.mp3.
        service.next();
        idle();
        assertTrue(playTo.source().endsWith("three.mp3"));
        assertTrue(playTo.renderer().isPlaying());
        // Moves the clock 1500 ms; the service must report the renderer's position, 1500 within
        // 100 ms, still well inside the 5000 ms track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1500, service.position(), 100);

        // After disconnecting, the renderer is gone and the phone carries on with Three at about
        // the same 1500 ms.
        playTo.onStartCommand(new Intent("com.teltario.playto.action.DISCONNECT_FROM_PLAYTO"), 0, 2);
        idle();
        assertNull(playTo.renderer());
        assertEquals("Three", service.getTrackName());
        assertTrue(service.isPlaying());
        assertEquals(1500, service.position(), 100);
    }

    @Test
    public void aTrackTheRendererCannotPlayIsSkipped() throws Exception {
        // Makes the shadow player throw IOException when given Second/three.mp3, so the renderer
        // cannot load Three.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(music.getRoot(), "Second/three.mp3").getPath()),
                new IOException("unsupported"));
        playTo.onStartCommand(new Intent(PlayToService.ACTION_PLAYTO), 0, 1);
        idle();
        // Next from One would be Three; its failure must move the queue on to Two, both on the
        // service and on the renderer.
        service.next();
        // 2000 ms lets the failure and the skip run while Two, at 5000 ms long, is still playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("Two", service.getTrackName());
        assertTrue(playTo.source().endsWith("two.mp3"));
        assertTrue(playTo.renderer().isPlaying());
    }
}
