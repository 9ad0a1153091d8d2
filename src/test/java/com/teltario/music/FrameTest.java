/*
 * Checks the shared activity frame around the album screen: drawer, mini player, now-playing
 * fragment, permission page and colour theme. Each test scans a temporary library, starts the
 * playback host and opens the album First through openAlbum, which looks up the album's id in the
 * media store. The static idle helper is the sync point. It repeats main-looper idles until the
 * support loaders' pool and AsyncTask's pool have both stayed empty for several rounds, so loader
 * results and task callbacks reach the views before any assertion. unbind clears the static
 * service handle after each test.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.teltario.music.host.Host;
import com.teltario.music.ui.AlbumContentActivity;
import com.teltario.music.util.TrackActions;
import com.teltario.music.view.drawer.CloudMenuItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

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

    /** Runs the main looper until the loaders' and tasks' background work has come back too. */
    static void idle() {
        ThreadPoolExecutor loaders;
        // A missing class or field turns into an AssertionError, which fails the test.
        try { // the support loaders' pool; its class is not public
            Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            pool.setAccessible(true);
            loaders = (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after 8 rounds in a row with no active or queued work in either pool, or after 400
        // rounds. At 25 ms per sleep that is at least about 200 ms and at most about 10 seconds.
        for (int round = 0, quiet = 0; quiet < 8 && round < 400; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = loaders.getActiveCount() + loaders.getQueue().size() + tasks.getActiveCount()
                    + tasks.getQueue().size() > 0;
            // Any busy round resets the count to zero, so work that queues more work keeps the
            // loop waiting.
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, without an error.
                return;
            }
        }
    }

    /**
     * Returns the _ID of the first album row whose name equals the argument, passed as a bound
     * selection argument. If no album matches, getLong fails on the empty cursor.
     */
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
        // The album id travels as a string extra, alongside the album and artist names.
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
        // playAll queues every item in the content fragment's adapter snapshot; the idle lets the
        // service start and the bar update.
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.now_playing_bar).getVisibility());
        // The song title is expected in the view with id player_elapsedTime.
        assertEquals("One", ((android.widget.TextView) screen.findViewById(R.id.player_elapsedTime)).getText().toString());

        // A play-to device that goes away is told once.
        Intent status = new Intent("com.teltario.playto.action.PLAYTO_STATUS_CHANGED");
        // The status goes from 2 to 0, and only the latest toast is checked after the change to 0.
        screen.sendBroadcast(new Intent(status).putExtra("active_target_status", 2));
        idle();
        screen.sendBroadcast(new Intent(status).putExtra("active_target_status", 0));
        idle();
        assertEquals(screen.getString(R.string.remote_device_disconnected_message),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the album screen. When out is non-null, the controller is handed back in out[0] so a
     * test can drive the lifecycle.
     */
    private static AlbumContentActivity openAlbum(org.robolectric.android.controller.ActivityController<AlbumContentActivity>[] out) {
        Intent intent = new Intent().putExtra("album_id", String.valueOf(albumId("First")))
                .putExtra("album_name", "First").putExtra("artist_name", "Ann");
        org.robolectric.android.controller.ActivityController<AlbumContentActivity> controller =
                Robolectric.buildActivity(AlbumContentActivity.class, intent).setup();
        if (out != null) {
            out[0] = controller;
        }
        idle();
        return controller.get();
    }

    @Test
    public void drawerListsTheLocalSectionsAndOpensTheMainScreenAtTheChosenEntry() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        AlbumContentActivity screen = openAlbum(null);
        ListView drawer = (ListView) screen.findViewById(R.id.BaseLayout_DrawerListView);
        int[] ids = new int[7];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((CloudMenuItem) drawer.getAdapter().getItem(i)).getId();
        }
        // The drawer ids in order for its first seven items.
        assertEquals("[100, 101, 200, 201, 202, 203, 204]", java.util.Arrays.toString(ids));

        // Tapping position 4 starts the main activity with that position as an extra, and the
        // album screen finishes.
        drawer.performItemClick(null, 4, 4);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MusicMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(4, main.getIntExtra("drawer_selected_pos", -1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutStorageAccessThePermissionPageShowsAndGrantingShowsTheContent() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Storage read permission is denied before the screen opens.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        org.robolectric.android.controller.ActivityController<AlbumContentActivity>[] controller =
                new org.robolectric.android.controller.ActivityController[1];
        AlbumContentActivity screen = openAlbum(controller);
        // Advances the looper clock 300 ms so delayed work that shows the permission page runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("fragment_permission_denied"));
        assertNotNull(screen.findViewById(R.id.open_settings));

        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A pause and resume after granting is how the test has the screen check the permission
        // again.
        controller[0].pause().resume();
        idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.base_content_container)
                instanceof com.teltario.music.ui.fragments.AlbumDetailFragment);
        // The header plus the album's two songs, as in the first test.
        assertEquals(3, ((ListView) screen.findViewById(R.id.browse_view)).getCount());
    }

    @Test
    public void aColourThemeChosenInTheDialogIsStoredAndColoursTheNextScreen() throws Exception {
        TestLibrary.scan(folder.getRoot());
        Host.startPlaybackService();
        AlbumContentActivity screen = openAlbum(null);
        // The frame's background colour before any theme is chosen; the cast needs a
        // ColorDrawable.
        int before = ((android.graphics.drawable.ColorDrawable) screen.findViewById(R.id.base_drawer_layout)
                .getBackground()).getColor();
        android.app.AlertDialog dialog = (android.app.AlertDialog)
                com.teltario.music.theme.ThemeUtils.createThemeDialog(screen);
        idle();
        // Tap the third colour circle, then turn to the dark page.
        List<com.teltario.music.theme.ColorCircleView> circles = SettingsTest.find(dialog.getWindow().getDecorView(),
                com.teltario.music.theme.ColorCircleView.class);
        // Index 2 is the third ColorCircleView found in the dialog's view tree.
        circles.get(2).performClick();
        ((android.support.v4.view.ViewPager) dialog.findViewById(R.id.color_theme_pager)).setCurrentItem(1);
        // Done stores the theme and restarts the app, which here ends in the blocked exit.
        SecurityManager previous = System.getSecurityManager();
        // Refuses System.exit with a SecurityException and allows every other permission check, so
        // only the exit is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException expected) {
            // The exit, refused.
        } finally {
            // The previous manager is restored whether or not the click threw.
            System.setSecurityManager(previous);
        }
        // A stored theme value of 100 or more is what the test takes as a chosen theme.
        assertTrue(com.teltario.music.util.PreferenceStore.getInstance(screen).getTheme() >= 100);

        // A fresh album screen is built after the change; its frame should take the theme's
        // highlight colour.
        AlbumContentActivity next = openAlbum(null);
        int after = ((android.graphics.drawable.ColorDrawable) next.findViewById(R.id.base_drawer_layout)
                .getBackground()).getColor();
        assertEquals(com.teltario.music.theme.ThemeUtils.currentTheme.getHighlightColor(), after);
        // The new colour also differs from the first screen's colour.
        assertTrue(before != after);
    }
}
