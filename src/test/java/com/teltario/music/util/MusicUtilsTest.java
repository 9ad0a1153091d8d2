/*
 * Exercises MusicUtils against a plain activity: sharing and the tag editor are checked through
 * the intents they start, the ringtone chooser through the system setting it writes, the scan
 * dialog through its title, and the network job gate through the consent dialog and whether the
 * job ran. The default locale is saved when the test instance is created and restored after each
 * test, since the consent test switches it to China.
 */
package com.teltario.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;

import com.teltario.music.model.source.TrackSource;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest {
    private final Locale locale = Locale.getDefault();
    /**
     * JUnit creates a new instance for each test, so every test gets its own started activity and
     * its own queue of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void sharingATrackSendsItsFile() {
        TrackSource track = new TrackSource();
        track.audioId = 7;
        track.mTitle = "Song";
        MusicUtils.shareTrack(activity, track);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser; the send intent sits inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the media-store uri built from audioId 7, not a file path; the title is
        // set but not asserted.
        assertEquals(Uri.parse("content://media/external/audio/media/7"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theTagEditorIsChosenByTheFilesFormat() {
        TrackSource track = new TrackSource();
        // Only the path's extension differs between the two calls: .flac is expected to select one
        // editor class and .mp3 another.
        track.uri = "/sdcard/Music/Song.flac";
        MusicUtils.openEditor(activity, track, true);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.teltario.ideditor.FlacEditActivity", editor.getComponent().getClassName());
        // The third argument, true, is expected to come through as the edit_lyrics_editor extra.
        assertTrue(editor.getBooleanExtra("edit_lyrics_editor", false));
        track.uri = "/sdcard/Music/Song.mp3";
        MusicUtils.openEditor(activity, track, false);
        assertEquals("com.teltario.id3editer.ID3EditActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingARingtoneWritesTheSystemSetting() {
        MusicUtils.showRingtoneChooser(activity, 7, "Song");
        // Item 0 of the chooser is expected to set the phone ringtone, stored as the track's
        // media-store uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("content://media/external/audio/media/7",
                Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void theScanMenuShowsTheScanProgress() {
        MusicUtils.showMediaScanDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The call itself shows the dialog; the test finds it as the latest alert dialog.
        assertTrue(dialog.isShowing());
        assertEquals("Scan media", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void networkJobAsksForConsentFirst() {
        // Under the China locale the job is gated behind the consent dialog.
        Locale.setDefault(Locale.CHINA);
        final boolean[] ran = new boolean[1];
        DialogInterface.OnClickListener job = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ran[0] = true;
            }
        };
        // false means the job was held back for the dialog rather than run straight away.
        assertFalse(MusicUtils.checkCtaPermission(activity, job));
        assertFalse(ran[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // The job may run from a posted message, so the main looper is idled before checking that
        // it ran.
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
        // Not remembered without the box ticked.
        assertFalse(MusicUtils.isCtaAccepted(activity));
    }
}
