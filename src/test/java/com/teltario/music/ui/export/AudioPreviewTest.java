/*
 * Opens the audio preview activities with a VIEW intent for an mp3 in a temporary music folder,
 * after setting the media player's behaviour for that file's data source. A ready file plays,
 * shows its tag title and pauses on the play/pause tap; a tap while the player is still preparing
 * is left alone and playback follows once it is ready; a missing file gives the playback-failed
 * toast and finishes the activity. Where a test loops, both preview classes get the same checks,
 * with the player read from the field each class keeps it in.
 */
package com.teltario.music.ui.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.host.Host;
import com.teltario.music.host.MediaLibraryTest;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The preview players as another app opens them, with a VIEW intent for an audio file. */
@RunWith(RobolectricTestRunner.class)
public class AudioPreviewTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /**
     * Used both to resolve which activities handle the intent and to turn the intent's uri into
     * the data-source key the media player info is registered under.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent view(File file) {
        // Data and type are set in one call, since setting the data alone clears the type; the
        // mime type is what lets type-based intent filters match.
        return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg");
    }

    @Test
    public void viewIntentForAnMp3PlaysItAndShowsItsTitle() throws Exception {
        File song = new File(music.getRoot(), "one.mp3");
        // The file carries the title One in its tags, which the screen is expected to show rather
        // than the file name.
        MediaLibraryTest.song(song, "One", "Ann", "First", null, null, 1);
        Host.start(music.getRoot());
        Intent intent = view(song);
        // Registered before any activity is built, because the media player looks up this info
        // when its data source is set: 1000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, intent.getData()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        List<String> handlers = new ArrayList<>();
        // Both preview classes must be declared as handlers for this intent.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            handlers.add(info.activityInfo.name);
        }
        assertTrue(handlers.contains(AudioPreview.class.getName()));
        assertTrue(handlers.contains(AudioPreviewForFM.class.getName()));

        for (Class<? extends Activity> preview : List.of(AudioPreview.class, AudioPreviewForFM.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(preview, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            // The two classes keep their players in differently named fields.
            MediaPlayer player = activity instanceof AudioPreview ? ((AudioPreview) activity).player
                    : ((AudioPreviewForFM) activity).fmPlayer;
            assertEquals("One", ((TextView) activity.findViewById(R.id.title)).getText().toString());
            assertTrue(player.isPlaying());
            // One tap from playing pauses, and the button's text then changes to the play label.
            activity.findViewById(R.id.playpause).performClick();
            assertFalse(player.isPlaying());
            assertEquals(activity.getString(R.string.preview_play),
                    ((TextView) activity.findViewById(R.id.playpause)).getText().toString());
            // Each activity is destroyed before the next class is built.
            controller.destroy();
        }
    }

    @Test
    public void playPauseTappedWhileTheFileLoadsIsLetBeAndTheFileThenPlays() throws Exception {
        File song = new File(music.getRoot(), "one.mp3");
        MediaLibraryTest.song(song, "One", "Ann", "First", null, null, 1);
        Host.start(music.getRoot());
        Intent intent = view(song);
        // Half a second to get ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, intent.getData()),
                new ShadowMediaPlayer.MediaInfo(1000, 500));
        // With the delay the player is still preparing when setup returns, so the tap below lands
        // before it is ready.
        AudioPreview preview = Robolectric.buildActivity(AudioPreview.class, intent).setup().get();
        // As a device's player does, a call in the wrong state reports an error.
        shadowOf(preview.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Under EMULATE a start or pause in the preparing state would report an error; the test
        // expects the activity neither to finish nor to stay stopped.
        preview.findViewById(R.id.playpause).performClick();
        // 600 ms passes the 500 ms preparation delay, so the player has finished preparing before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(preview.isFinishing());
        assertTrue(preview.player.isPlaying());
    }

    @Test
    public void viewIntentForAMissingFileShowsTheError() {
        Intent intent = view(new File(music.getRoot(), "missing.mp3"));
        // Where the file is missing, the device's player refuses it as its data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, intent.getData()),
                new FileNotFoundException("missing.mp3"));
        // Only an exception is registered for this source, so setting the data source fails for
        // both classes.
        for (Class<? extends Activity> preview : List.of(AudioPreview.class, AudioPreviewForFM.class)) {
            Activity activity = Robolectric.buildActivity(preview, intent).setup().get();
            // Each class is checked right after its own setup, so the latest toast belongs to that
            // activity.
            assertEquals(activity.getString(R.string.playback_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }
}
