/*
 * Plays the scanned test library, then sends menu item 101 twice through
 * BaseActivity.handleMenuItem. The first time the play-to status should become 2 with the renderer
 * playing; the second time it should return to 0, show the disconnected toast and leave local
 * playback running. Services the screen starts are not run by themselves here, so deliverToPlayTo
 * forwards each one addressed to the PlayTo package to Host.playTo and idles the looper.
 */
package com.teltario.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltario.music.MusicMainActivity;
import com.teltario.music.R;
import com.teltario.music.TestLibrary;
import com.teltario.music.host.Host;
import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;
import com.teltario.playto.PlayToService;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The screens' play-to item (101) through the PlayTo app stand-in, and its status. */
@RunWith(RobolectricTestRunner.class)
public class PlayToMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unbind() {
        // TrackActions.sService is static, so clearing it after each test keeps a service from one
        // test out of the next.
        TrackActions.sService = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the PlayTo app what the screen started, as the system would. */
    private static void deliverToPlayTo(MusicMainActivity screen) {
        // Drains every service intent the screen started, in order, until none remain; only those
        // for the PlayTo package are handed on, the others are dropped.
        for (Intent started; (started = shadowOf(screen).getNextStartedService()) != null;) {
            if (PlayToService.PACKAGE.equals(started.getPackage())) {
                Host.playTo.onStartCommand(started, 0, 1);
            }
        }
        idle();
    }

    @Test
    public void thePlayToItemConnectsAndDisconnectsTheRenderer() throws Exception {
        TestLibrary.scan(folder.getRoot());
        // Every media source reports a 600000 ms duration and no preparation delay, so playback
        // can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Host.startPlaybackService();
        MusicMainActivity screen = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        idle();
        // The loader is run synchronously on the test thread and its result handed to playAll as
        // the queue.
        TrackActions.playAll(screen, TrackSource.fromLibraryItems((List<Track>) new LocalSongLoader(screen).loadInBackground()));
        idle();

        BaseActivity.handleMenuItem(screen, new RoboMenuItem(101));
        deliverToPlayTo(screen);
        idle();
        // 2 is the status the first tap is expected to reach once the renderer is connected.
        assertEquals(2, ((BaseActivity) screen).playToStatus);
        assertTrue(Host.playTo.renderer().isPlaying());

        BaseActivity.handleMenuItem(screen, new RoboMenuItem(101));
        deliverToPlayTo(screen);
        idle();
        assertEquals(0, ((BaseActivity) screen).playToStatus);
        assertEquals(screen.getString(R.string.remote_device_disconnected_message), ShadowToast.getTextOfLatestToast());
        // Local playback is expected to keep going after the renderer is released.
        assertTrue(TrackActions.sService.isPlaying());
    }
}
