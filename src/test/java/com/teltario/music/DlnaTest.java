package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.os.Looper;
import android.widget.ListView;

import com.teltario.DLNA.DMC.DMCService;
import com.teltario.music.callback.DLNAFragment;
import com.teltario.music.host.Host;
import com.teltario.music.ui.MusicSettingsActivity;
import com.teltario.music.ui.fragments.MediaListFragment;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.drawer.CloudMenuItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Play from a media server: the DLNA app stand-in serves a folder of 32 songs, in pages of 30. */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unbind() {
        TrackActions.sService = null;
        System.clearProperty(DMCService.DLNA_FOLDER);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMediaServerListsItsMusicInPagesAndPlaysFromTheTappedTrack() throws Exception {
        File music = folder.newFolder("music");
        TestLibrary.scan(music);
        File server = folder.newFolder("Living room");
        for (int i = 1; i <= 32; i++) {
            Files.copy(new File(music, "First/one.mp3").toPath(), new File(server, String.format("%02d.mp3", i)).toPath());
        }
        System.setProperty(DMCService.DLNA_FOLDER, server.getPath());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("com.teltario.music", 0).edit()
                .putBoolean("play_from_enabled", true).commit();
        Host.startPlaybackService();
        MusicMainActivity screen = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        idle();

        ListView drawer = (ListView) screen.findViewById(R.id.BaseLayout_DrawerListView);
        int position = drawer.getCount() - 1;
        while (((CloudMenuItem) drawer.getAdapter().getItem(position)).getId() != 501) {
            position--;
        }
        assertEquals("Living room", ((CloudMenuItem) drawer.getAdapter().getItem(position)).getTitle());
        drawer.performItemClick(null, position, 0);
        idle();
        DLNAFragment page = (DLNAFragment) screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container);
        ListView tracks = (ListView) page.getView().findViewById(R.id.list);
        assertEquals(32, tracks.getCount());

        tracks.performItemClick(null, 2, 0);
        idle();
        assertEquals(32, TrackActions.sService.getQueueSize());
        assertTrue(TrackActions.sService.getPath().endsWith("/03.mp3"));
        assertTrue(TrackActions.sService.isPlaying());

        // Play-from switched off in settings.
        MusicSettingsActivity settings = Robolectric.buildActivity(MusicSettingsActivity.class).setup().get();
        Preference playFrom = settings.findPreference("play_from_enabled");
        playFrom.getOnPreferenceChangeListener().onPreferenceChange(playFrom, false);
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container)
                instanceof MediaListFragment);
        for (int i = 0; i < drawer.getCount(); i++) {
            assertNotEquals(501, ((CloudMenuItem) drawer.getAdapter().getItem(i)).getId());
        }
    }
}
