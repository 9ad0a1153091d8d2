package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.teltario.music.host.Host;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.drawer.CloudMenuItem;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens' frame (ui.BaseActivity) around a library screen. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void unbind() {
        TrackActions.sService = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long albumId(String name) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Albums._ID},
                MediaStore.Audio.Albums.ALBUM + "=?", new String[] {name}, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    @Test
    public void albumScreenOpensInTheFrameWithDrawerAndMiniPlayer() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        Intent intent = new Intent().putExtra("album_id", String.valueOf(albumId("First")))
                .putExtra("album_name", "First").putExtra("artist_name", "Ann");
        AlbumContentActivity screen = Robolectric.buildActivity(AlbumContentActivity.class, intent).setup().get();
        idle();

        assertTrue(screen.findViewById(R.id.base_drawer_layout) instanceof DrawerLayout);
        ListView drawer = (ListView) screen.findViewById(R.id.BaseLayout_DrawerListView);
        assertEquals(101, ((CloudMenuItem) drawer.getAdapter().getItem(1)).getId());
        assertNotNull(screen.findViewById(R.id.player_bar));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_nowplaying_container"));
        ListView tracks = (ListView) screen.findViewById(R.id.browse_view);
        // The album header, then the album's two songs.
        assertEquals(3, tracks.getCount());

        // Playing a song shows the mini player bar with its title.
        TrackActions.playAll(screen, ((com.teltario.music.ui.fragments.BaseFragment)
                screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container)).adapter.snapshotItems());
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.now_playing_bar).getVisibility());
        assertEquals("One", ((android.widget.TextView) screen.findViewById(R.id.player_elapsedTime)).getText().toString());
    }
}
