/*
 * Robolectric tests of MediaPlaybackService through the IMediaPlaybackService binder that
 * TrackActions binds to, on the three songs TestLibrary writes into a temporary folder. start()
 * scans them, makes every shadow player report 1000 ms, loads the tracks in library order (One,
 * Three, Two) and calls startService(), which creates the service, registers its binder and keeps
 * TrackActions.sService in the service field. Tests then use binder calls, TrackActions helpers,
 * start intents, broadcasts, focus and sensor callbacks or screens, idle the main looper or
 * advance its clock so posted work runs, and check the queue, track name, play state, notification
 * or overlay windows. stop() clears the static sService after each test.
 */
package com.teltario.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.music.database.MusicDatabase;
import com.teltario.music.host.Host;
import com.teltario.music.lyricview.DeskLyricLayout;
import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.loader.TrackListLoader;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.ContextWrapperHolder;
import com.teltario.music.util.TrackActions;
import com.teltario.music.wear.WearMessageListenerService;
import com.teltario.sensorapi.item.AsusSnsTerminalItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The playback service through its own binder, on the three songs of TestLibrary. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * JUnit gives each test an empty folder for the songs and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();
    private Application app;
    private ServiceController<MediaPlaybackService> controller;
    private IMediaPlaybackService service;
    /**
     * The library's songs in loader order: index 0 One, 1 Three, 2 Two.
     */
    private List<TrackSource> tracks;

    @Before
    public void start() throws Exception {
        TestLibrary.scan(music.getRoot());
        app = RuntimeEnvironment.getApplication();
        // Each track lasts 1000 ms, so advancing the clock 1200 ms carries playback past a track's
        // end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        tracks = TrackSource.fromLibraryItems((List<Track>) new LocalSongLoader(app).loadInBackground());
        startService();
    }

    @After
    public void stop() {
        TrackActions.sService = null;
    }

    /** Creates the service and binds to it as a screen does, through TrackActions. */
    private ContextWrapperHolder startService() {
        // create() runs only onCreate; onBind is called directly for the binder that bindService
        // then hands out, since Robolectric does not start bound services itself.
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                controller.get().onBind(new Intent()));
        ContextWrapperHolder token = TrackActions.bindToService(app, null);
        // The connection callback runs on the main looper, so sService is set only after this
        // idle.
        idle();
        service = TrackActions.sService;
        return token;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playAll(int position) {
        // Starts the queue at the given index, e.g. 1 starts Three, and idles so playback has
        // begun before any check.
        TrackActions.playTracks(app, tracks, position, false);
        idle();
    }

    @Test
    public void aListPlaysFromTrackActionsWithItsTitleInTheNotification() throws Exception {
        playAll(1);
        assertTrue(service.isPlaying());
        assertEquals("Three", service.getTrackName());
        assertEquals(3, service.getQueueSize());
        // The service posts its playing notification under id 2001; its title follows the playing
        // track and tapping it opens the main activity.
        Notification notification = shadowOf((NotificationManager) app.getSystemService("notification"))
                .getNotification(2001);
        assertEquals("Three", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("com.teltario.music.MusicMainActivity",
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        List<String> queue = new ArrayList<String>();
        // TrackListLoader reads the queue back in queue order, which keeps the list order whatever
        // index started it.
        for (TrackSource track : (List<TrackSource>) new TrackListLoader(app).loadInBackground()) {
            queue.add(track.mTitle);
        }
        assertEquals(List.of("One", "Three", "Two"), queue);
    }

    @Test
    public void nextPreviousAndSeek() throws Exception {
        playAll(0);
        // From One, next gives Three and prev comes back to One, still playing.
        service.next();
        idle();
        assertEquals("Three", service.getTrackName());
        service.prev();
        idle();
        assertEquals("One", service.getTrackName());
        assertTrue(service.isPlaying());
        // seek returns the position it set, and position() must report the same 500 ms after
        // idling.
        assertEquals(500, service.seek(500));
        idle();
        assertEquals(500, service.position());
    }

    @Test
    public void aTrackEndsIntoTheNextByRepeatMode() throws Exception {
        // Starts Two, the last item. With mode 1, 1200 ms passes the 1000 ms end and the same
        // track starts again, so Two stays and the position is back under 1000.
        playAll(2);
        service.setRepeatMode(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("Two", service.getTrackName());
        assertTrue(service.position() < 1000);
        // Mode 2 wraps from the last item to the first, so Two's end leads to One.
        service.setRepeatMode(2);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals("One", service.getTrackName());
        service.setRepeatMode(0);
        // Back on Two with mode 0, its end has no next item, so playback stops.
        service.setQueuePosition(2);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(service.isPlaying());
    }

    @Test
    public void shuffleAllFollowsItsOrderFromThePlayingTrack() throws Exception {
        // Party play turns shuffle on (mode 1); the shuffle order begins at the playing position
        // and each next follows it, order[1] then order[2].
        TrackActions.partyPlay(app, tracks);
        idle();
        assertEquals(1, service.getShuffleMode());
        int[] order = service.getShuffleOrder();
        assertEquals(service.getQueuePosition(), order[0]);
        service.next();
        idle();
        assertEquals(order[1], service.getQueuePosition());
        service.next();
        idle();
        assertEquals(order[2], service.getQueuePosition());
    }

    @Test
    public void theQueueAndPositionComeBackAfterARestart() throws Exception {
        playAll(1);
        long[] queue = service.getQueue();
        service.pause();
        // Unbinds and destroys the service, then starts a new one; the saved queue, position 1
        // (Three) and the paused state must be restored.
        TrackActions.unbindFromService(null);
        controller.destroy();
        startService();
        assertArrayEquals(queue, service.getQueue());
        assertEquals(1, service.getQueuePosition());
        assertEquals("Three", service.getTrackName());
        assertFalse(service.isPlaying());
    }

    @Test
    public void aTogglePauseCommandPauses() throws Exception {
        playAll(0);
        // The legacy command intent reaches onStartCommand directly rather than the binder;
        // "togglepause" while playing pauses.
        controller.withIntent(new Intent("com.android.music.musicservicecommand").putExtra("command", "togglepause"))
                .startCommand(0, 1);
        assertFalse(service.isPlaying());
    }

    @Test
    public void queueEditsKeepThePlayingTrack() throws Exception {
        playAll(0);
        // Inserts Two after the playing item at 0: One, Two, Three, Two, so indexes 1 and 3 hold
        // the same id.
        TrackActions.playNext(app, tracks.get(2));
        assertEquals(4, service.getQueueSize());
        assertEquals(service.getQueue()[3], service.getQueue()[1]);
        // Moving the playing One from 0 to 2 gives Two, Three, One, Two, and the queue position
        // follows it to 2.
        TrackActions.moveItem(0, 2);
        assertEquals(2, service.getQueuePosition());
        assertEquals("One", service.getTrackName());
        // Removing the playing item at 2 leaves Two, Three, Two; the position stays 2, now the
        // second Two, and playback goes on.
        TrackActions.removeQueueItem(2);
        idle();
        assertEquals(2, service.getQueuePosition());
        assertEquals("Two", service.getTrackName());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theProxyCarriesCallsThroughParcels() throws Exception {
        playAll(1);
        // The proxy wraps the same binder, so each call is marshalled and must give the same
        // answers as the direct calls.
        IMediaPlaybackService proxy = new MediaPlaybackServiceProxy(service.asBinder());
        assertArrayEquals(service.getQueue(), proxy.getQueue());
        assertEquals("Three", proxy.getTrackSource().mTitle);
        proxy.enqueue(new long[] { service.getQueue()[0] }, 3);
        assertEquals(4, proxy.getQueueSize());
        assertEquals(300, proxy.seek(300));
        assertTrue(proxy.isPlaying());
    }

    @Test
    public void aCallPausesAndItsEndResumes() throws Exception {
        playAll(0);
        // The listener of the last audio focus request is the service's own, so calling it
        // directly simulates focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService("audio"))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses; a later gain resumes, and after 1500 ms the service's
        // currentVolume must be back at full 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(service.isPlaying());
        assertEquals(1.0F, controller.get().currentVolume, 0);
        // After a permanent loss, a later gain leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void anEjectedCardTakesItsTracksOutOfTheQueue() throws Exception {
        playAll(0);
        // Ejecting the Second folder removes the tracks stored there, Three among them, so the
        // queue drops from 3 to 2 and One keeps playing.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT,
                Uri.fromFile(new File(music.getRoot(), "Second"))));
        idle();
        assertEquals(2, service.getQueueSize());
        assertEquals("One", service.getTrackName());
    }

    @Test
    public void aWatchMessageOpensTheAppAndStartsPlayback() {
        // Clears earlier starts so getNextStartedService returns the one started by the watch
        // message.
        shadowOf(app).clearStartedServices();
        WearMessageListenerService wear = Robolectric.setupService(WearMessageListenerService.class);
        // The lambda supplies only the message path.
        wear.onMessageReceived(() -> "/start_play_music");
        assertEquals("com.teltario.music.MusicMainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlaybackService.class.getName(), play.getComponent().getClassName());
        assertEquals("play", play.getStringExtra("command"));
    }

    @Test
    public void aBootSyncsTheTrackRowsWithTheLibrary() {
        shadowOf(app).clearStartedServices();
        // The boot receiver only starts BootHandler; the sync itself is checked below by running
        // BootHandleThread.
        new BootHandler.Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BootHandler.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TrackSource one = tracks.get(0);
        long audioId = one.audioId;
        // Stores One's row with a wrong audio id, 999, so the sync has something to correct.
        one.audioId = 999;
        MusicDatabase database = MusicDatabase.getInstance(app);
        database.addTracks(List.of(one));
        // Runs the thread's work on this thread through run(), so the database is updated before
        // the query.
        new BootHandleThread(Robolectric.setupService(BootHandler.class), app).run();
        Cursor row = database.queryTracks(null, "uri=?", new String[] { one.uri });
        assertTrue(row.moveToFirst());
        // After the sync, the row for One's uri holds the audio id the library reports again.
        assertEquals(audioId, row.getLong(row.getColumnIndex("audio_id")));
        row.close();
    }

    @Test
    public void anEmptyListLeavesTheServiceStopped() throws Exception {
        // An empty list plays nothing, leaves the queue at size 0 and never puts the service in
        // the foreground with notification 2001.
        TrackActions.playTracks(app, new ArrayList<TrackSource>(), 0, false);
        idle();
        assertFalse(service.isPlaying());
        assertEquals(0, service.getQueueSize());
        assertNotEquals(2001, shadowOf(controller.get()).getLastForegroundNotificationId());
    }

    @Test
    public void facingDownPausesWhatPlaysAndFacingUpResumesOnlyThat() throws Exception {
        playAll(0);
        // Face down while playing pauses; face up resumes only playback that face down paused, so
        // after a pause by the user the second down-and-up leaves it paused.
        assertEquals(1, Host.sensorService.reportFace(AsusSnsTerminalItem.FACE_DOWN));
        assertFalse(service.isPlaying());
        Host.sensorService.reportFace(AsusSnsTerminalItem.FACE_UP);
        assertTrue(service.isPlaying());
        service.pause();
        Host.sensorService.reportFace(AsusSnsTerminalItem.FACE_DOWN);
        Host.sensorService.reportFace(AsusSnsTerminalItem.FACE_UP);
        assertFalse(service.isPlaying());
    }

    /** The first song's .lrc, the app counted out of the foreground and allowed to draw over other apps. */
    private void withLyricsOverOtherApps() throws Exception {
        // Lines at 0 s, 10 s and 20 s for One; the file lies next to one.mp3 in First.
        Files.write(new File(music.getRoot(), "First/one.lrc").toPath(),
                "[00:00.00]first line\n[00:10.00]second line\n[00:20.00]third line\n".getBytes(StandardCharsets.UTF_8));
        // 60000 ms makes the 15000 ms seeks below fall inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Sets the private static field directly through reflection, with null as the target, so
        // the app counts as not in the foreground.
        Field started = AppState.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, 0);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void inTheBackgroundTheDeskLyricShowsTheLineForThePositionAndSkips() throws Exception {
        withLyricsOverOtherApps();
        playAll(0);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews();
        // The overlay is the last window added.
        View overlay = windows.get(windows.size() - 1);
        assertTrue(overlay instanceof DeskLyricLayout);
        // At 0:00, on the first line's time, the first line.
        assertEquals("first line", ((TextView) overlay.findViewById(R.id.first_line)).getText().toString());
        // At 15000 ms, between the 10 s and 20 s lines, the second text shows the current line and
        // the first text already shows the next one; 600 ms lets the overlay refresh.
        service.seek(15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("second line", ((TextView) overlay.findViewById(R.id.second_line)).getText().toString());
        assertEquals("third line", ((TextView) overlay.findViewById(R.id.first_line)).getText().toString());
        // The overlay's next button moves to Three, which has no .lrc, so the first text reads No
        // Lyrics.
        overlay.findViewById(R.id.next_image).performClick();
        idle();
        assertEquals("Three", service.getTrackName());
        assertEquals("No Lyrics", ((TextView) overlay.findViewById(R.id.first_line)).getText().toString());
    }

    @Test
    public void theDeskLyricShowsWhenTheAppGoesToTheBackgroundAndLeavesWhenItComesBack() throws Exception {
        withLyricsOverOtherApps();
        ActivityController<MusicMainActivity> main = Robolectric.buildActivity(MusicMainActivity.class).setup();
        FrameTest.idle();
        ListView songs = (ListView) main.get().findViewById(R.id.list_view);
        // Clicks the first song row after the list headers, which starts One.
        songs.performItemClick(null, songs.getHeaderViewsCount(), 0);
        idle();
        service.seek(15000);
        idle();
        // While the main screen is shown, no desk lyric window exists.
        assertEquals(0, deskLyrics().size());

        // Pausing and stopping the screen adds one desk lyric window within 600 ms, showing the
        // line for 15000 ms; restarting it removes the window again.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, deskLyrics().size());
        assertEquals("second line", ((TextView) deskLyrics().get(0).findViewById(R.id.second_line)).getText().toString());

        main.restart().start().resume();
        idle();
        assertEquals(0, deskLyrics().size());
    }

    /** The desk lyric bars shown over other apps. */
    private List<View> deskLyrics() {
        List<View> bars = new ArrayList<View>();
        // Keeps only the DeskLyricLayout windows of the shadow window manager, in the order added.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof DeskLyricLayout) {
                bars.add(view);
            }
        }
        return bars;
    }
}
