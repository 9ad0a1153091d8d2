/*
 * Exercises the media-server page. A temporary folder of 32 copies of one scanned song is served
 * through the DMC service's folder property, and play-from is switched on in shared preferences
 * before the main activity starts. openServer finds the drawer item with id 501 by scanning from
 * the end, taps it and draws the page so its rows exist. Tests then play a track, download through
 * the row popup, or switch play-from off and check that the page and entry are gone. unbind resets
 * the service handle, folder property, locale and the static download map.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.DLNA.DMC.DMCService;
import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.callback.DLNAFragment;
import com.teltario.music.host.Host;
import com.teltario.music.ui.MusicSettingsActivity;
import com.teltario.music.ui.fragments.MediaListFragment;
import com.teltario.music.util.DownloadUtils;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.drawer.CloudMenuItem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/** Play from a media server: the DLNA app stand-in serves a folder of 32 songs, in pages of 30. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MusicMainActivity> controller;
    /**
     * Read when the instance is built, before any test changes it, so unbind can restore it.
     */
    private final Locale region = Locale.getDefault();

    @After
    public void unbind() throws Exception {
        TrackActions.sService = null;
        System.clearProperty(DMCService.DLNA_FOLDER);
        Locale.setDefault(region);
        // The downloads this test started, which a next one would count as still running.
        Field downloads = DownloadUtils.class.getDeclaredField("downloadNames");
        // The map is a private static field, so it is reached by reflection, and get(null) reads
        // it without an instance.
        downloads.setAccessible(true);
        ((java.util.Map<?, ?>) downloads.get(null)).clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app with play-from on and a media server of 32 songs. */
    private MusicMainActivity startWithAServer() throws Exception {
        File music = folder.newFolder("music");
        // The scan fills this folder; its First/one.mp3 is the song copied to make the server's
        // files.
        TestLibrary.scan(music);
        File server = folder.newFolder("Living room");
        for (int i = 1; i <= 32; i++) {
            // Names run from 01.mp3 to 32.mp3. Two-digit padding keeps them in name order, so
            // position 2 is 03.mp3.
            Files.copy(new File(music, "First/one.mp3").toPath(), new File(server, String.format("%02d.mp3", i)).toPath());
        }
        System.setProperty(DMCService.DLNA_FOLDER, server.getPath());
        // Every source reports 600000 ms, ten minutes, with no prepare delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("com.teltario.music", 0).edit()
                .putBoolean("play_from_enabled", true).commit();
        Host.startPlaybackService();
        controller = Robolectric.buildActivity(MusicMainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** The drawer position of the media server's entry, or -1. */
    private static int serverEntry(ListView drawer) {
        // Scans from the last position down to 0 and returns -1 when no item has id 501.
        int position = drawer.getCount() - 1;
        while (position >= 0 && ((CloudMenuItem) drawer.getAdapter().getItem(position)).getId() != 501) {
            position--;
        }
        return position;
    }

    /** Taps the server's drawer entry and returns its page's list of tracks, laid out and drawn. */
    private static ListView openServer(MusicMainActivity screen) {
        ListView drawer = (ListView) screen.findViewById(R.id.BaseLayout_DrawerListView);
        int position = serverEntry(drawer);
        // The entry's title is the server folder's name.
        assertEquals("Living room", ((CloudMenuItem) drawer.getAdapter().getItem(position)).getTitle());
        drawer.performItemClick(null, position, 0);
        idle();
        DLNAFragment page = (DLNAFragment) screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container);
        // Drawn at 480 by 800 so the list lays out the child rows that getChildAt reads.
        SettingsTest.draw(screen.getWindow().getDecorView(), 480, 800);
        return (ListView) page.getView().findViewById(R.id.list);
    }

    @Test
    public void aMediaServerListsItsMusicInPagesAndPlaysFromTheTappedTrack() throws Exception {
        MusicMainActivity screen = startWithAServer();
        ListView drawer = (ListView) screen.findViewById(R.id.BaseLayout_DrawerListView);
        ListView tracks = openServer(screen);
        // 32 rows means the second page, of 2 items after the first 30, has been fetched and
        // appended.
        assertEquals(32, tracks.getCount());
        // Each row shows its track's title and artist beside the art.
        DataItem first = (DataItem) tracks.getItemAtPosition(0);
        TextView title = (TextView) tracks.getChildAt(0).findViewById(R.id.text1);
        TextView artist = (TextView) tracks.getChildAt(0).findViewById(R.id.text2);
        assertEquals(first.getTitle(), title.getText().toString());
        // Every copy carries the same artist tag from the scanned song.
        assertEquals("Ann", artist.getText().toString());
        assertTrue(title.getWidth() > 0 && artist.getWidth() > 0);

        // Position 2 is 03.mp3. The whole folder of 32 becomes the queue, and playback starts at
        // that file.
        tracks.performItemClick(null, 2, 0);
        idle();
        assertEquals(32, TrackActions.sService.getQueueSize());
        assertTrue(TrackActions.sService.getPath().endsWith("/03.mp3"));
        assertTrue(TrackActions.sService.isPlaying());

        // Play-from switched off in settings.
        MusicSettingsActivity settings = Robolectric.buildActivity(MusicSettingsActivity.class).setup().get();
        Preference playFrom = settings.findPreference("play_from_enabled");
        // Calls the change listener directly with false, as a toggle of the row would.
        playFrom.getOnPreferenceChangeListener().onPreferenceChange(playFrom, false);
        idle();
        // The main screen falls back to the library list page.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container)
                instanceof MediaListFragment);
        // No drawer item keeps the server entry id afterwards.
        for (int i = 0; i < drawer.getCount(); i++) {
            assertNotEquals(501, ((CloudMenuItem) drawer.getAdapter().getItem(i)).getId());
        }
    }

    @Test
    public void keepOnDeviceHandsTheDownloadManagerTheTracksStreamForTheServersFolder() throws Exception {
        ListView tracks = openServer(startWithAServer());
        DataItem first = (DataItem) tracks.getItemAtPosition(0);
        // The row's play_button opens a popup, and menu id 1000 is run from it as the download.
        tracks.getChildAt(0).findViewById(R.id.play_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1000, 0);
        // Off Wi-Fi, the download asks to go ahead on this network.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request has been queued.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request enqueued = null;
        // The request id is not handed to the test, so ids from 0 upward are tried, at most 1000,
        // until one returns a request.
        for (long id = 0; enqueued == null && id < 1000; id++) {
            enqueued = shadowOf(downloads).getRequest(id);
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(enqueued);
        // The request fetches the item's own URI from the server.
        assertEquals(first.getUri(), request.getUri().toString());
        String path = request.getDestination().getPath();
        // The destination is under external storage's DLNA download folder; the path is the
        // failure message.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AsusMusic/DLNA/"));
    }

    /** In China a download first asks for consent to use the network; on Wi-Fi, OK goes on to download. */
    @Test
    public void inChinaOnWifiOkOnTheConsentDialogDownloadsTheTrack() throws Exception {
        // Set before the app starts, so every screen from launch on sees the China locale.
        Locale.setDefault(Locale.CHINA);
        MusicMainActivity screen = startWithAServer();
        // Wi-Fi is connected, so the consent dialog is the only one expected.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ListView tracks = openServer(screen);
        tracks.getChildAt(0).findViewById(R.id.play_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1000, 0);
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.cta_title), shadowOf(consent).getTitle().toString());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK on consent leads to exactly one download request.
        assertEquals(1, shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void playFromSwitchedOffFromTheLibraryTakesTheServerOffTheDrawer() throws Exception {
        MusicMainActivity screen = startWithAServer();
        ListView drawer = (ListView) screen.findViewById(R.id.BaseLayout_DrawerListView);
        assertTrue(serverEntry(drawer) >= 0);

        // Settings over the library page: the play-from row tapped off, then back.
        controller.pause();
        MusicSettingsActivity settings = Robolectric.buildActivity(MusicSettingsActivity.class).setup().get();
        // Taps the row through SettingsTest's helper instead of calling the change listener.
        SettingsTest.tapPreference(settings, "play_from_enabled");
        idle();
        // Goes through stop, restart, start and resume, as when returning from settings; only then
        // are the page and drawer checked.
        controller.stop().restart().start().resume();
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container)
                instanceof MediaListFragment);
        // serverEntry finds no item with the server's id.
        assertEquals(-1, serverEntry(drawer));
    }
}
