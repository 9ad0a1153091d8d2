/*
 * Tests the app's cloud client (CloudHelper, ContentRetrieveHandler, the cloud loaders,
 * CloudSearchLoader, CloudUtils and TrackActions) against the CloudStorageService that Host
 * installs, which serves the files under a temporary folder named by the
 * CloudStorageService.CLOUD_FOLDER system property. Before each test, two tagged-less MP3s are
 * written into account alice's Rock and Jazz folders, the app's process-wide statics are emptied
 * and the host is started on an empty music folder. Commands go through bindCloudService with a
 * Messenger to a registered handler, and the main looper is idled so that the service's replies
 * reach the recording callback, whose event strings the tests compare in order.
 */
package com.teltario.music.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Messenger;

import com.teltario.music.MediaPlaybackService;
import com.teltario.music.TestLibrary;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.host.Host;
import com.teltario.music.loader.CloudSearchLoader;
import com.teltario.music.loader.cloud.CloudFolderLoader;
import com.teltario.music.loader.cloud.CloudTrackLoader;
import com.teltario.music.model.media.MediaItem;
import com.teltario.music.model.media.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.util.TrackActions;
import com.teltario.service.cloudstorage.CloudStorageService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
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
import org.robolectric.shadows.ShadowMediaPlayer;

/** The cloud client against the cloud-storage stand-in, with one Dropbox account of two folders. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    /**
     * A new temporary root per test holds both the cloud folder and the empty music folder.
     */
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();
    private Application app;
    private File one;
    /**
     * JUnit makes a new instance for each test, so each test starts with no events.
     */
    private final List<String> events = new ArrayList<String>();

    /** Records the callbacks as "name args". */
    private final CloudCallback callback = new CloudCallback() {
        // In the first test the second argument arrives as the cloud type, which is why the
        // expected line is "account alice 3".
        public void onAccountChanged(String newAccount, String oldAccount) {
            events.add("account " + newAccount + " " + oldAccount);
        }
        // Tests split this line on spaces and read the id at index 1 and the URI at index 2, so
        // neither may contain a space.
        public void onUriReady(String cId, String uri) {
            events.add("uri " + cId + " " + uri);
        }
        // The refused-command test compares the whole line instead of splitting it, because the id
        // there is a sentence with spaces.
        public void onError(String cId, int errCode) {
            events.add("error " + cId + " " + errCode);
        }
        public void onCloudReady() {
            events.add("ready");
        }
        public void onCloudUnavailable() {
            events.add("updated");
        }
        public void onDeviceReady() {
            events.add("device ready");
        }
        public void onDeviceSelected(String deviceId, String deviceName, int status) {
            events.add("device " + deviceId + " " + deviceName + " " + status);
        }
    };

    @Before
    public void startWithADropboxAccount() throws Exception {
        // The files are written and the property set before Host.start, which installs the
        // cloud-storage service over this folder.
        File cloud = folders.newFolder("cloud");
        one = new File(cloud, "dropbox/alice/Rock/one.mp3");
        TestLibrary.song(one);
        TestLibrary.song(new File(cloud, "dropbox/alice/Jazz/two.mp3"));
        System.setProperty(CloudStorageService.CLOUD_FOLDER, cloud.getPath());
        // Must run before Host.start so that the singletons and lists it empties are rebuilt
        // against this test's application.
        freshProcess();
        Host.start(folders.newFolder("music"));
        app = RuntimeEnvironment.getApplication();
    }

    /** Empties the app's process-wide state, as a new process of the app starts with. */
    public static void freshProcess() throws Exception {
        for (Class<?> owner : new Class<?>[] {PreferenceStore.class, MusicDatabase.class}) {
            // The two classes name their singleton field differently; nulling it makes the next
            // getInstance build a new one.
            Field instance = owner.getDeclaredField(owner == MusicDatabase.class ? "instance" : "sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        CloudUtils.availableClouds = null;
        CloudHelper.transferHandlers.clear();
        CloudHelper.downloadingIds.clear();
        // Passing null drops any binding left over from the previous test's application.
        CloudHelper.unbindCloudService(null);
    }

    @After
    public void forgetTheCloudFolder() {
        // Cleared so that later test classes in the same JVM do not find this test's cloud folder.
        System.clearProperty(CloudStorageService.CLOUD_FOLDER);
    }

    private static Bundle cloud(String type, String account) {
        // The type travels as a string, while the loaders below take the same type as an int (3
        // here, 6 for the device account).
        Bundle args = new Bundle();
        args.putString("cloud_type", type);
        args.putString("account", account);
        return args;
    }

    /** Sends a command as the screens and the login do, through a ContentRetrieveHandler. */
    private void retrieve(int command, Bundle args) {
        ContentRetrieveHandler handler = new ContentRetrieveHandler(app, args);
        handler.setCallback(callback);
        // Registered before binding; tests then check that transferHandlers is empty again, so a
        // finished handler removes itself.
        CloudHelper.registerTransfer(handler);
        CloudHelper.bindCloudService(app, new Messenger(handler), command, args);
        // Binding and every reply message run on the main looper; without this idle no callback
        // has fired when the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Syncs the account and loads a folder's tracks as the folder screen does. */
    @SuppressWarnings("unchecked")
    private List<TrackSource> syncedTracks(String folder) {
        // As the first test shows, CloudFolderLoader returns no folders until this command has run
        // for the account.
        retrieve(10003, cloud("3", "alice"));
        for (MediaItem item : (List<MediaItem>) new CloudFolderLoader(app, 3, "alice").loadInBackground()) {
            // The folder's getIndex is the key CloudTrackLoader lists; a name with no match
            // returns null and the caller fails on it.
            if (item.getName().equals(folder)) {
                return TrackSource.fromLocalTracks(
                        (List<Song>) new CloudTrackLoader(app, "alice", 3, item.getIndex(), null).loadInBackground());
            }
        }
        return null;
    }

    private static Bundle transfer(TrackSource track) {
        // The same bundle starts both a stream (startCloudTransfer) and feeds the transfer tests,
        // with "Music" as its last argument.
        return CloudHelper.createDownloadBundle(track.account, track.cloudType, track.cloudId, track.cloudFileId,
                track.displayName, "Music");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void logInThenSyncListsTheFoldersAndTheirTracks() {
        // Command 10006 with no account yields exactly one account callback and registers alice in
        // AccountManager under the checked account type.
        retrieve(10006, cloud("3", null));
        assertEquals(List.of("account alice 3"), events);
        assertEquals("alice", AccountManager.get(app).getAccountsByType("com.dropbox.android.account")[0].name);

        List<String> names = new ArrayList<String>();
        for (MediaItem folder : (List<MediaItem>) new CloudFolderLoader(app, 3, "alice").loadInBackground()) {
            names.add(folder.getName());
        }
        // Before the sync command the account has no folders at all.
        assertEquals(List.of(), names);
        List<TrackSource> rock = syncedTracks("Rock");
        // The sync adds the "updated" and then the "ready" callback after the account line.
        assertEquals(List.of("account alice 3", "updated", "ready"), events);
        assertEquals(1, rock.size());
        assertEquals("one.mp3", rock.get(0).displayName);
        // 1045 is the duration in milliseconds the library reports for the forty-frame file
        // TestLibrary.song writes.
        assertEquals(1045, rock.get(0).duration);
        assertEquals("two.mp3", syncedTracks("Jazz").get(0).displayName);
        assertTrue(CloudHelper.transferHandlers.isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void cloudSearchFindsATrackByPartOfItsName() {
        syncedTracks("Rock");
        CloudSearchLoader search = new CloudSearchLoader(app);
        // Upper-case "NE" still finds one.mp3, so the match ignores case and may fall anywhere
        // inside the name; only the Rock folder has been synced here.
        search.setKeyword("NE");
        List<String> found = new ArrayList<String>();
        for (TrackSource track : (List<TrackSource>) search.loadInBackground()) {
            found.add(track.displayName + " " + track.cloudType + " " + track.account);
        }
        assertEquals(List.of("one.mp3 3 alice"), found);
    }

    @Test
    public void aStreamUriServesTheFileOver127001() throws Exception {
        TrackSource track = syncedTracks("Rock").get(0);
        CloudHelper.startCloudTransfer(app, transfer(track), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The URI callback is the last event; its id is the file's path relative to the cloud
        // folder.
        String[] event = events.get(events.size() - 1).split(" ");
        assertEquals("uri", event[0]);
        assertEquals("dropbox/alice/Rock/one.mp3", event[1]);
        assertTrue(event[2].startsWith("http://127.0.0.1:"));
        // Reads the stream over HTTP and requires it to be byte-for-byte the file on disk.
        try (InputStream in = new URL(event[2]).openStream()) {
            assertArrayEquals(Files.readAllBytes(one.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void downloadPutsTheFileInTheDownloadFolderAndTheTrackInTheLibrary() throws Exception {
        CloudHelper.downloadTrack(app, syncedTracks("Rock").get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(Files.readAllBytes(one.toPath()),
                Files.readAllBytes(new File(CloudHelper.getDownloadDir("3"), "one.mp3").toPath()));
        // Once the copy is done the track's id has left downloadingIds.
        assertTrue(CloudHelper.downloadingIds.isEmpty());
        // The handler is removed only after a delay, so the looper is advanced three seconds
        // before checking transferHandlers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(CloudHelper.transferHandlers.isEmpty());
        // The downloaded file is then found in the media library by name, with its path in the
        // download folder as its URI.
        TrackSource local = TrackActions.findTrackByFileName(app, "one.mp3");
        assertEquals(new File(CloudHelper.getDownloadDir("3"), "one.mp3").getPath(), local.uri);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aHomeCloudTrackStreamsFromTheAccountsDevice() throws Exception {
        // Written after setUp, under the service's root, as account bob's only folder Live, so
        // get(0) below is that folder.
        TestLibrary.song(new File(CloudStorageService.root(), "homecloud/bob/Live/three.mp3"));
        retrieve(10003, cloud("6", "bob"));
        MediaItem live = ((List<MediaItem>) new CloudFolderLoader(app, 6, "bob").loadInBackground()).get(0);
        TrackSource track = TrackSource.fromLocalTracks((List<Song>) new CloudTrackLoader(app, "bob", 6,
                live.getIndex(), null).loadInBackground()).get(0);
        CloudHelper.startCloudTransfer(app, transfer(track), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Streaming from this account records the account's device id in the preferences.
        assertEquals("homecloud/bob", PreferenceStore.getInstance(app).getHomecloudDeviceId("bob"));
        assertTrue(events.get(events.size() - 1).startsWith("uri homecloud/bob/Live/three.mp3 http://127.0.0.1:"));
    }

    @Test
    public void aRefusedCommandReachesTheErrorCallback() {
        TrackSource track = syncedTracks("Rock").get(0);
        // Deleting the file after the sync makes the service refuse the transfer.
        one.delete();
        CloudHelper.startCloudTransfer(app, transfer(track), callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal reaches onError with code 104, and its handler is still removed.
        assertEquals("error File " + track.cloudFileId + " is not in the cloud 104", events.get(events.size() - 1));
        assertTrue(CloudHelper.transferHandlers.isEmpty());
    }

    @Test
    public void playingACloudTrackStreamsItFromTheCloudService() throws Exception {
        // Lets ShadowMediaPlayer prepare any data source, as a one-second track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlaybackService playback = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                playback.onBind(new Intent()));
        // Binds TrackActions to the playback service registered just above, which sets
        // TrackActions.sService.
        TrackActions.bindToService(app, null);
        List<TrackSource> rock = syncedTracks("Rock");
        TrackActions.playTracks(app, rock, 0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The cloud item's row holds the loopback stream URI that the playback service was given
        // as its path.
        Cursor file = CloudUtils.queryCloudItems(app, rock.get(0).cloudId);
        file.moveToFirst();
        assertTrue(file.getString(file.getColumnIndex("rawfile_uri")).startsWith("http://127.0.0.1:"));
        assertEquals(file.getString(file.getColumnIndex("rawfile_uri")), TrackActions.sService.getPath());
        file.close();
        assertEquals("one.mp3", TrackActions.sService.getTrackName());
        assertTrue(TrackActions.sService.isPlaying());
        // sService is static and freshProcess does not clear it, so it is dropped here to keep it
        // from reaching the next test.
        TrackActions.sService = null;
    }
}
