/*
 * Tests the sleep-timer dialog against a MediaPlaybackService built by Robolectric and bound by
 * hand. play() scans the test library, gives every media source a one-second length, binds the
 * service for TrackActions and starts the scanned songs from the first, so each test begins with
 * playback running; stop() cancels the timer and clears the static service handle. Tests poll the
 * service with waitFor, and shorten the countdown by writing sleepTimerRemaining directly instead
 * of waiting minutes.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.dialogs.SleepTimer;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.clockslider.SeekArc;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sleep-timer dialog on the playback service, playing the songs of TestLibrary. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private Application app;
    private MediaPlaybackService playback;

    @Before
    public void play() throws Exception {
        TestLibrary.scan(music.getRoot());
        app = RuntimeEnvironment.getApplication();
        // MediaInfo(1000, 0) gives every data source a 1000 ms duration and no preparation delay,
        // which the play-to-end test relies on when it idles two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        playback = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Binding to this component returns this service's own binder, so TrackActions talks to
        // the same instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                playback.onBind(new Intent()));
        TrackActions.bindToService(app, null);
        idle();
        // The loader is run directly on the test thread; its songs become the play list, started
        // at index 0.
        List<TrackSource> tracks = TrackSource.fromLibraryItems((List<Track>) new LocalSongLoader(app).loadInBackground());
        TrackActions.playTracks(app, tracks, 0, false);
        idle();
        assertTrue(playback.isPlaying());
    }

    @After
    public void stop() {
        // Cancelling here keeps a running countdown from carrying into later tests.
        playback.cancelSleepTimer();
        TrackActions.sService = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's timer ticks once a second on its own thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times 50 ms, about five seconds, idling the main looper each round so
        // posted updates run; the final assert fails if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ActivityController<SleepTimer> openTimer() {
        ActivityController<SleepTimer> timer = Robolectric.buildActivity(SleepTimer.class).setup();
        idle();
        return timer;
    }

    /** Opens the dialog, sets ten minutes and starts the timer. */
    private void startTenMinutes(boolean playToEnd) {
        openTimer();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.sleep_timer_play_till_end)).setChecked(playToEnd);
        ((SeekArc) dialog.findViewById(R.id.sleep_timer_slider)).setProgress(2);
        // Slider step 2 must read 10 minutes before the timer is started.
        assertEquals("10", ((TextView) dialog.findViewById(R.id.sleep_timer_minutes)).getText().toString());
        // The same button starts a timer here and cancels one when the dialog is opened while a
        // timer runs.
        dialog.findViewById(R.id.sleep_timer_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(playback.isSleepTimerRunning());
    }

    @Test
    public void aTenMinuteTimerCountsDownAndPausesWhenItEnds() throws Exception {
        startTenMinutes(false);
        // Opened again, the dialog follows the countdown.
        openTimer();
        TextView countdown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sleep_text);
        // The countdown starting with 9:5 shows it has moved below ten minutes.
        waitFor(() -> countdown.getText().toString().startsWith("9:5"));
        assertTrue(playback.isPlaying());

        // With one second left, the next tick ends the timer instead of waiting ten minutes.
        playback.sleepTimerRemaining = 1;
        waitFor(() -> !playback.isSleepTimerRunning());
        assertFalse(playback.isPlaying());
    }

    @Test
    public void withPlayToEndTheCurrentTrackFinishesFirst() throws Exception {
        startTenMinutes(true);
        playback.sleepTimerRemaining = 1;
        waitFor(() -> !playback.isSleepTimerRunning());
        // With play to end, the timer ending does not pause at once.
        assertTrue(playback.isPlaying());
        // Two seconds on the main looper is past the one-second song length set in play().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first song played to its end; playback waits at the start of the second.
        assertFalse(playback.isPlaying());
        // playPos 1 and position 0 show the service moved to the second song without playing it.
        assertEquals(1, playback.playPos);
        assertEquals(0, playback.position());
    }

    @Test
    public void cancellingTheTimerStopsTheCountdown() throws Exception {
        startTenMinutes(false);
        ActivityController<SleepTimer> timer = openTimer();
        ShadowDialog.getLatestDialog().findViewById(R.id.sleep_timer_button).performClick();
        idle();
        assertFalse(playback.isSleepTimerRunning());
        assertTrue(timer.get().isFinishing());
        // The count read after cancelling must stay the same across 1200 ms, longer than one tick.
        int left = playback.sleepTimerRemaining;
        Thread.sleep(1200);
        assertEquals(left, playback.sleepTimerRemaining);
        assertTrue(playback.isPlaying());
    }
}
