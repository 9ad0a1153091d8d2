/*
 * Drives the cloud screens through Robolectric against a cloud folder on disk. Each test gets a
 * temporary cloud tree with one song under a Dropbox account, a system property pointing the
 * cloud-storage service at that tree, a started host and a registered account. The helpers chain
 * together: openDropbox starts the main activity and jumps to the drawer entry, openRock taps the
 * first folder and builds the activity from the recorded intent, and listOf polls until background
 * loaders deliver rows. The system property, TrackActions.sService and the default locale are
 * static, so each is put back after every test for the next one.
 */
package com.teltario.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltario.music.cloud.CloudClientTest;
import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.host.Host;
import com.teltario.music.model.media.MediaItem;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.CloudContentActivity;
import com.teltario.music.ui.QueryCloudActivity;
import com.teltario.music.util.TrackActions;
import com.teltario.music.ui.QueryLocalActivity;
import com.teltario.music.ui.fragments.cloud.BaseCloudFragment;
import com.teltario.music.ui.fragments.cloud.CloudContentFragment;
import com.teltario.music.ui.fragments.cloud.HomeCloudFragment;
import com.teltario.music.ui.pick.CloudContentActivityPick;
import com.teltario.music.ui.pick.PickCloudActivity;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.view.drawer.CloudMenuItem;
import com.teltario.service.cloudstorage.CloudStorageService;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/** The cloud screens from the app's start, against the cloud-storage stand-in with one Dropbox account. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {
    /**
     * Gives each test its own cloud and music folders, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();
    /**
     * Read when the instance is built, before any test changes it, so the China tests can be
     * undone in forgetTheCloudFolder.
     */
    private final Locale region = Locale.getDefault();

    @Before
    public void startWithADropboxAccount() throws Exception {
        File cloud = folders.newFolder("cloud");
        // The path runs account-type folder, account name, folder, file: the folder becomes the
        // one listed row and the file its one track.
        TestLibrary.song(new File(cloud, "dropbox/alice/Rock/one.mp3"));
        // Points the cloud-storage service at this tree; the property is cleared again after the
        // test.
        System.setProperty(CloudStorageService.CLOUD_FOLDER, cloud.getPath());
        CloudClientTest.freshProcess();
        Host.start(folders.newFolder("music"));
        Application app = RuntimeEnvironment.getApplication();
        // Registers the account with no password and no extras, under the account type the app
        // looks for.
        AccountManager.get(app).addAccountExplicitly(new Account("alice", "com.dropbox.android.account"), null, null);
        // The sync preference for this cloud is switched on alongside the account.
        PreferenceStore.getInstance(app).setBoolPref("syncDropbox", true);
    }

    @After
    public void forgetTheCloudFolder() {
        System.clearProperty(CloudStorageService.CLOUD_FOLDER);
        // Drops the playback service handle that a bound service left in the static field.
        TrackActions.sService = null;
        Locale.setDefault(region);
    }

    /**
     * Waits for the list of the screen's fragment to hold count rows below its headers. Its loader
     * runs on a background thread and hands its list to the main thread.
     */
    private static ListView listOf(android.app.Activity screen, int count) throws Exception {
        ListView list = null;
        // Stops once the rows past the headers reach count, or after 100 rounds of 50 ms (about
        // five seconds). With one header and count 1, it waits for getCount of 2. On timeout the
        // list is returned as it is, and the caller's assertions fail.
        for (int wait = 0; wait < 100 && (list == null || list.getCount() < list.getHeaderViewsCount() + count); wait++) {
            Thread.sleep(50);
            // Runs the posted main-thread work, which is where a loader's result reaches the
            // adapter.
            shadowOf(Looper.getMainLooper()).idle();
            // Looked up again on each round because the fragment's view may not exist on the first
            // pass.
            list = (ListView) screen.findViewById(R.id.list);
        }
        return list;
    }

    /** Opens the drawer's Dropbox entry and waits for the account's folders. */
    private static MusicMainActivity openDropbox() throws Exception {
        // setup runs create, start and resume; the idle after it lets the drawer's menu adapter
        // fill.
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the entry by its item id, then switches the main screen to that item's position in
        // the adapter.
        CloudMenuItem dropbox = main.menuAdapter.findItem(402);
        main.launchMainWithPosition(main.menuAdapter.getItems().indexOf(dropbox));
        // One row is enough, since the account holds one folder.
        listOf(main, 1);
        return main;
    }

    @Test
    public void theDrawersDropboxEntryListsTheAccountsFolders() throws Exception {
        ListView folders = (ListView) openDropbox().findViewById(R.id.list);
        // The folder at adapter position 0 shows this list has no header views ahead of it.
        assertEquals("Rock", ((MediaItem) folders.getAdapter().getItem(0)).getName());
    }

    /** With the playback service bound, opens the Rock folder's screen and waits for its tracks. */
    private static CloudContentActivity openRock(int trackCount) throws Exception {
        // Started before the main activity so TrackActions has a service when a track is tapped.
        Host.startPlaybackService();
        MusicMainActivity main = openDropbox();
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The folder tap only records the intent the screen would start; the activity is built
        // here from that intent.
        CloudContentActivity rock = Robolectric.buildActivity(CloudContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for trackCount rows after the header rows.
        listOf(rock, trackCount);
        return rock;
    }

    @Test
    public void aTrackOfTheFolderScreenPlaysAndDownloads() throws Exception {
        CloudContentActivity rock = openRock(1);
        ListView tracks = (ListView) rock.findViewById(R.id.list);
        // Position getHeaderViewsCount() is the first track, just past the headers.
        tracks.performItemClick(null, tracks.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The current source's display name is the track's file name.
        assertEquals("one.mp3", TrackActions.getCurrentSource().displayName);

        // The row menu's download entry copies the file into the download folder.
        CloudContentFragment fragment = (CloudContentFragment) rock.getSupportFragmentManager().getFragments().get(0);
        // Opens the row menu for position 0. The next line selects menu item 1000, the download
        // entry described above.
        fragment.showItemMenu(tracks, 0);
        fragment.onContextItemSelected(new RoboMenuItem(1000));
        // The first download asks for consent to use the network.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The copied file is expected in the folder CloudHelper.getDownloadDir returns for the key
        // passed here.
        assertTrue(new File(CloudHelper.getDownloadDir("3"), "one.mp3").exists());
    }

    /** The region turned to China, a download first asks for consent to use the network; on Wi-Fi, OK goes on to download. */
    @Test
    public void inChinaOnWifiOkOnTheConsentDialogDownloadsTheTrack() throws Exception {
        CloudContentActivity rock = openRock(1);
        // The region changes only after the screen is open, and the download that follows must
        // still see it.
        Locale.setDefault(Locale.CHINA);
        // Reports an active, connected Wi-Fi network, so consent is the only dialog the download
        // should raise.
        shadowOf((ConnectivityManager) rock.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        ListView tracks = (ListView) rock.findViewById(R.id.list);
        // Lays out and draws the window at 480 by 800; before layout getChildAt would return null.
        SettingsTest.draw(rock.getWindow().getDecorView(), 480, 800);
        // The row's play_button opens a popup menu. Its item 1000 is then run as the download.
        tracks.getChildAt(tracks.getHeaderViewsCount()).findViewById(R.id.play_button).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1000, 0);
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog is identified as the consent one by its title string.
        assertEquals(rock.getString(R.string.cta_title), shadowOf(consent).getTitle().toString());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(CloudHelper.getDownloadDir("3"), "one.mp3").exists());
    }

    /** A track the service refuses to stream (its file is gone) is skipped for the next one; the error is logged. */
    @Test
    public void aRefusedStreamSkipsToTheNextTrackAndLogsTheError() throws Exception {
        // The second track is written before the screen opens, so the folder lists two rows.
        TestLibrary.song(new File(CloudStorageService.root(), "dropbox/alice/Rock/two.mp3"));
        CloudContentActivity rock = openRock(2);
        ListView tracks = (ListView) rock.findViewById(R.id.list);
        // The file is deleted only after its row is listed, so the row exists but the service
        // finds no file when asked to stream it.
        new File(CloudStorageService.root(), "dropbox/alice/Rock/one.mp3").delete();
        tracks.performItemClick(null, tracks.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Playback has moved past the missing first track to the second.
        assertEquals("two.mp3", TrackActions.getCurrentSource().displayName);
        // Looks in the service's log tag for the message about the file missing from the cloud.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("AsusMusicService").stream()
                .anyMatch(log -> log.msg.contains("is not in the cloud")));
        // The screen stays open after the failed stream.
        assertTrue(!rock.isFinishing());
    }

    @Test
    public void cloudSearchFromTheFolderScreenFindsATrackByPartOfItsName() throws Exception {
        MusicMainActivity main = openDropbox();
        // Every cloud fragment on the main screen gets menu item 16; the activity started in
        // response is read back next.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseCloudFragment) {
                fragment.onOptionsItemSelected(new RoboMenuItem(16));
            }
        }
        Intent search = shadowOf(main).getNextStartedActivity();
        QueryCloudActivity query = Robolectric.buildActivity(QueryCloudActivity.class, search).setup().get();
        Field field = QueryLocalActivity.class.getDeclaredField("searchView");
        // The search field is private to QueryLocalActivity, so it is read by reflection. The
        // query NE matches the middle of one.mp3, so the test expects a match on part of the name
        // regardless of case.
        field.setAccessible(true);
        ((SearchView) field.get(query)).setQuery("NE", false);
        ListView list = (ListView) query.findViewById(R.id.listview);
        // Polls for up to about five seconds for results to reach the adapter.
        for (int wait = 0; wait < 100 && list.getAdapter().isEmpty(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Builds row 0's view straight from the adapter, so no layout is needed to read its title.
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1);
        assertEquals("one.mp3", title.getText().toString());
    }

    /** The home cloud entry asks the service for the account's device, then shows its folders; a folder opens its tracks. */
    @Test
    public void theDrawersHomeCloudEntryShowsTheDevicesFolders() throws Exception {
        // Two folders go under a second account type. The list is expected in name order, Archive
        // before Live.
        TestLibrary.song(new File(CloudStorageService.root(), "homecloud/bob/Live/three.mp3"));
        TestLibrary.song(new File(CloudStorageService.root(), "homecloud/bob/Archive/four.mp3"));
        Application app = RuntimeEnvironment.getApplication();
        // Registers the home-cloud account; its drawer entry is found below by item id 301.
        AccountManager.get(app).addAccountExplicitly(new Account("bob", "com.teltario.account.asusservice"), null, null);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        Host.startPlaybackService();
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The item's adapter position doubles as the drawer list position in the click below.
        int entry = main.menuAdapter.getItems().indexOf(main.menuAdapter.findItem(301));
        ((ListView) main.findViewById(R.id.BaseLayout_DrawerListView)).performItemClick(null, entry, entry);
        // Streaming asks for consent to use the network first.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Polls until the content container holds a HomeCloudFragment whose list has items; until
        // then folders stays null.
        ListView folders = null;
        for (int wait = 0; wait < 100 && (folders == null || folders.getAdapter().isEmpty()); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.base_content_container);
            folders = page instanceof HomeCloudFragment ? (ListView) main.findViewById(R.id.music_list_view) : null;
        }
        // The refresh's fade-out runs on through two frames and leaves the folders shown.
        SettingsTest.draw(main.getWindow().getDecorView(), 480, 800);
        // Advances the main looper clock by 400 ms so the timed fade steps run between the two
        // draws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        SettingsTest.draw(main.getWindow().getDecorView(), 480, 800);
        assertEquals(android.view.View.VISIBLE, folders.getVisibility());
        // Two drawn children, one row per folder.
        assertEquals(2, folders.getChildCount());
        assertEquals("Archive", ((MediaItem) folders.getAdapter().getItem(0)).getName());
        // The action bar title is the account's name.
        assertEquals("bob", main.getActionBar().getTitle().toString());

        // Taps position 1, the Live folder, passing its row view.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        CloudContentActivity live = Robolectric.buildActivity(CloudContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView tracks = (ListView) live.findViewById(R.id.list);
        // Waits until at least one row exists beyond the headers.
        for (int wait = 0; wait < 100 && tracks.getCount() <= tracks.getHeaderViewsCount(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first row past the headers is the Live folder's one song.
        assertEquals("three.mp3", ((TrackSource) tracks.getItemAtPosition(tracks.getHeaderViewsCount())).displayName);
    }

    /** An account with no music shows the page's own empty text. */
    @Test
    public void anAccountWithNoMusicShowsTheEmptyText() throws Exception {
        // The account's only folder holds a text file, so there is no music to list.
        new File(CloudStorageService.root(), "onedrive/dave/Docs").mkdirs();
        Files.write(new File(CloudStorageService.root(), "onedrive/dave/Docs/notes.txt").toPath(), "notes".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        AccountManager.get(app).addAccountExplicitly(new Account("dave", "com.teltario.account.skydriver"), null, null);
        // The sync preference for this cloud is switched on with the account.
        PreferenceStore.getInstance(app).setBoolPref("syncSkydrive", true);
        MusicMainActivity main = Robolectric.buildActivity(MusicMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int entry = main.menuAdapter.getItems().indexOf(main.menuAdapter.findItem(403));
        ((ListView) main.findViewById(R.id.BaseLayout_DrawerListView)).performItemClick(null, entry, entry);
        android.view.View empty = null;
        // Polls until the empty view exists and is visible.
        for (int wait = 0; wait < 100 && (empty == null || empty.getVisibility() != android.view.View.VISIBLE); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            empty = main.findViewById(R.id.list_empty);
        }
        // Drawn so the text has a size; both isShown and getWidth depend on layout.
        SettingsTest.draw(main.getWindow().getDecorView(), 480, 800);
        TextView text = (TextView) empty.findViewById(R.id.list_empty_text);
        // The empty text comes from the page's own string resource.
        assertEquals(main.getString(R.string.no_item_for_album_artist), text.getText().toString());
        assertTrue(text.isShown() && text.getWidth() > 0);
    }

    /** The Dropbox pick of a playlist's add-songs, then the tapped folder, each outlive a turn of the phone. */
    @Test
    public void theCloudPickersFolderAndTrackListsOutliveARotation() throws Exception {
        // The pick screen is opened directly, with the cloud type and account name given as extras
        // instead of a drawer tap.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PickCloudActivity.class)
                .putExtra("cloud_type", 3).putExtra("account", "alice");
        org.robolectric.android.controller.ActivityController<PickCloudActivity> folders =
                Robolectric.buildActivity(PickCloudActivity.class, pick).setup();
        // recreate tears the activity down and builds it again, as on rotation. The rows must then
        // come back in the new instance.
        folders.recreate();
        // folders.get() returns the recreated activity; listOf waits for its folder row before the
        // tap.
        listOf(folders.get(), 1).performItemClick(null, 0, 0);
        org.robolectric.android.controller.ActivityController<CloudContentActivityPick> rock = Robolectric.buildActivity(
                CloudContentActivityPick.class, shadowOf(folders.get()).getNextStartedActivity()).setup();
        // The track screen is recreated the same way before its list is read.
        rock.recreate();
        ListView tracks = listOf(rock.get(), 1);
        SettingsTest.draw(rock.get().getWindow().getDecorView(), 480, 800);
        assertEquals("one.mp3", ((TrackSource) tracks.getItemAtPosition(tracks.getHeaderViewsCount())).displayName);
    }
}
