/*
 * Drives the now-playing panel of an album screen opened on album First. A lyrics file with three
 * timed lines sits beside the first song, and ShadowMediaPlayer reports 185000 ms for every
 * source. play starts playback through TrackActions and then expands the sliding panel by stepping
 * the looper and computeScroll, while small helpers reach the panel's views by id. click and touch
 * deliver input as the views expect it, resetting the shared click debounce and using screen
 * coordinates. The static service is cached after setup and cleared in unbind.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.music.host.Host;
import com.teltario.music.lyricview.HighlightSpan;
import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.loader.LocalSongLoader;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.ui.fragments.BaseFragment;
import com.teltario.music.ui.fragments.NowPlayingFragment;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.SlidingUpPanelLayout;

import java.io.File;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

/** The now-playing panel of a library screen: its playback page and its queue page. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AlbumContentActivity screen;
    private IMediaPlaybackService service;

    @Before
    public void openAlbum() throws Exception {
        TestLibrary.scan(folder.getRoot());
        // Written after the scan into folder First; its stamps at 0, 10 and 20 seconds let the
        // lyrics test pick a current line by position.
        Files.write(new File(folder.getRoot(), "First/one.lrc").toPath(),
                "[00:00.00]first line\n[00:10.00]second line\n[00:20.00]third line\n".getBytes(StandardCharsets.UTF_8));
        // Every source reports a 185000 ms duration, which is why the total time reads 3:05.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        Host.startPlaybackService();
        // The album id is looked up by name, and the extras also pass the album and artist names
        // to the content screen.
        Intent intent = new Intent().putExtra("album_id", String.valueOf(FrameTest.albumId("First")))
                .putExtra("album_name", "First").putExtra("artist_name", "Ann");
        screen = org.robolectric.Robolectric.buildActivity(AlbumContentActivity.class, intent).setup().get();
        FrameTest.idle();
        // Cached once setup has started the service, so tests can query and seek it directly.
        service = TrackActions.sService;
    }

    @After
    public void unbind() {
        TrackActions.sService = null;
    }

    /** Plays the tracks and opens the panel. */
    private void play(List<TrackSource> tracks) {
        TrackActions.playAll(screen, tracks);
        FrameTest.idle();
        SlidingUpPanelLayout layout = (SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout);
        layout.expandPanel();
        // expandPanel starts a scroll that needs frames. Here 100 steps of 16 ms, each followed by
        // computeScroll, move it along under the paused looper, where it would not advance by
        // itself.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
        FrameTest.idle();
    }

    private void playAlbum() {
        // The album page's adapter snapshot holds First's tracks, One then Two.
        play(((BaseFragment) screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container))
                .adapter.snapshotItems());
    }

    private NowPlayingFragment panel() {
        return (NowPlayingFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_nowplaying_container");
    }

    private View view(int id) {
        return panel().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks a transport button after the buttons' shared debounce time. */
    private void click(int id) throws Exception {
        // A last click time of zero makes the previous click look long past, so the debounce lets
        // this one through.
        MediaPlaybackService.lastClickTime = 0L;
        if (id == R.id.np_rewind) {
            // Previous goes back only in a track's first two seconds; later it restarts the track.
            // The player's seek completes on the main looper, whose animation frames move the clock on.
            service.seek(0);
            // Runs main-looper tasks one at a time, at most 20, and stops once the position falls
            // below 2000 ms.
            for (int i = 0; i < 20 && service.position() >= 2000; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        view(id).performClick();
        FrameTest.idle();
    }

    @Test
    public void playingAnAlbumShowsItsFirstTitleAndTotalTimeAndTheSeekBarMovesThePositionOnlyWhenMoved() throws Exception {
        playAlbum();
        assertEquals("One", text(R.id.np_title));
        assertEquals("3:05", text(R.id.np_total_time));

        SeekBar bar = (SeekBar) view(android.R.id.progress);
        // A tap at the bar's midpoint of 185000 ms lands near 92500; the 80000 to 105000 window
        // leaves room for the bar's padding and for playback moving on.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, bar.getHeight() / 2);
        FrameTest.idle();
        long position = service.position();
        assertTrue(String.valueOf(position), position > 80000 && position < 105000);

        // Paused, the bar touched there again, on its thumb and without moving, leaves the position.
        click(R.id.np_play_pause);
        // Two taps at the same midpoint while paused must not move the position out of the same
        // window.
        for (int i = 0; i < 2; i++) {
            touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, bar.getHeight() / 2);
            touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2, bar.getHeight() / 2);
        }
        FrameTest.idle();
        position = service.position();
        assertTrue(String.valueOf(position), position > 80000 && position < 105000);
    }

    @Test
    public void nextAndPreviousChangeTheTitle() throws Exception {
        playAlbum();
        click(R.id.np_forward);
        assertEquals("Two", text(R.id.np_title));
        click(R.id.np_rewind);
        assertEquals("One", text(R.id.np_title));
    }

    @Test
    public void shuffleAndRepeatButtonsChangeOnlyTheirModes() throws Exception {
        playAlbum();
        click(R.id.np_shuffle);
        // Shuffle goes from 0 to 1 and repeat to 2; each button leaves the other mode, the playing
        // state and the current track as they were.
        assertEquals(1, service.getShuffleMode());
        assertEquals(0, service.getRepeatMode());
        assertTrue(service.isPlaying());
        click(R.id.np_repeat);
        assertEquals(2, service.getRepeatMode());
        assertEquals(1, service.getShuffleMode());
        assertTrue(service.isPlaying());
        assertEquals("One", service.getTrackName());
        click(R.id.np_play_pause);
        assertTrue(!service.isPlaying());
        assertEquals(2, service.getRepeatMode());
    }

    @Test
    public void queueRowsDragToAnotherPlaceAndAreRemoved() throws Exception {
        // Queues the whole library in title order rather than the album, so the queue page has
        // three rows.
        play(TrackSource.fromLibraryItems((List<Track>) new LocalSongLoader(screen).loadInBackground()));
        // Page 1 of the panel is the queue page.
        panel().setCurrentPage(1, false);
        FrameTest.idle();
        ListView list = (ListView) view(R.id.list_view);
        // The drop animation reposts itself without delay; under the paused looper it would never end.
        org.robolectric.util.ReflectionHelpers.setField(list, "mDropAnimator", null);
        assertEquals("[One, Three, Two]", queue());

        View first = list.getChildAt(0);
        int x = first.getWidth() / 3;
        int rowHeight = first.getHeight();
        touch(list, MotionEvent.ACTION_DOWN, x, rowHeight / 2);
        // Drags from the middle of row 0 down to two and a half row heights in quarter-row steps,
        // past both rows below, so One is dropped after Two.
        for (int y = rowHeight / 2; y <= rowHeight * 5 / 2; y += rowHeight / 4) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, x, rowHeight * 5 / 2);
        FrameTest.idle();
        assertEquals("[Three, Two, One]", queue());

        // Row 1 is now Two; its button opens a popup, and menu item 25 is expected to remove it
        // from the queue and the list.
        list.getChildAt(1).findViewById(R.id.play_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(25, 0);
        FrameTest.idle();
        assertEquals("[Three, One]", queue());
        assertEquals(2, list.getCount());
    }

    @Test
    public void aTrackWithAnLrcShowsItsLyricsAtTheCurrentLineAndOneWithoutShowsTheNoLyricsText() throws Exception {
        playAlbum();
        click(R.id.np_forward);
        // Two has no lyrics file, so after the page is refreshed the no-lyrics view shows.
        panel().refreshPage();
        FrameTest.idle();
        assertEquals(View.VISIBLE, view(R.id.np_no_lyrics).getVisibility());

        // Back on the first track, which has its .lrc, its lyrics show at once.
        click(R.id.np_rewind);
        // 15000 ms lies between the 10 s and 20 s stamps, so the second line is current; the 600
        // ms idle lets the panel follow.
        service.seek(15000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, view(R.id.np_no_lyrics).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.np_lyrics_panel).getVisibility());
        View lyrics = view(R.id.np_lyrics_scroll);
        // A draw pass on a 100 by 100 bitmap comes before the highlight is read.
        lyrics.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        Spanned shown = (Spanned) ((TextView) view(R.id.full_lyric_text)).getText();
        // The first HighlightSpan marks the current line; trim drops whitespace the span covers,
        // such as a line break.
        HighlightSpan line = shown.getSpans(0, shown.length(), HighlightSpan.class)[0];
        assertEquals("second line", shown.subSequence(shown.getSpanStart(line), shown.getSpanEnd(line)).toString().trim());
    }

    private String queue() {
        List<String> titles = new ArrayList<String>();
        for (TrackSource track : TrackActions.getPlayQueue(screen)) {
            titles.add(track.mTitle);
        }
        // Gives the queue as list text, such as [One, Three, Two].
        return titles.toString();
    }

    private static void touch(View view, int action, int x, int y) {
        // Idles 20 ms before each event, so successive events are spaced in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Screen coordinates, as the window hands them on.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x + location[0], y + location[1], 0);
        // The event is built at screen coordinates and then offset back by the view's location, so
        // its raw coordinates are screen ones while getX and getY stay relative to the view.
        event.offsetLocation(-location[0], -location[1]);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
