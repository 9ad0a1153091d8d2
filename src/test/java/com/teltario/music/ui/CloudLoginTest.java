package com.teltario.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.teltario.music.cloud.CloudHelper;
import com.teltario.music.cloud.CloudClientTest;
import com.teltario.music.host.Host;
import com.teltario.music.view.drawer.CloudMenuItem;
import com.teltario.music.view.drawer.CloudMenuListener;
import com.teltario.service.cloudstorage.CloudStorageService;

import java.io.File;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a cloud account from settings, against the cloud-storage stand-in with one Dropbox account. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    @Before
    public void startWithADropboxAccount() throws Exception {
        File cloud = folders.newFolder("cloud");
        new File(cloud, "dropbox/alice").mkdirs();
        System.setProperty(CloudStorageService.CLOUD_FOLDER, cloud.getPath());
        CloudClientTest.freshProcess();
        Host.start(folders.newFolder("music"));
    }

    @After
    public void forgetTheCloudFolder() {
        System.clearProperty(CloudStorageService.CLOUD_FOLDER);
    }

    @Test
    public void loggingInToACloudPutsItsEntryInTheDrawer() {
        MusicSettingsActivity settings = Robolectric.setupActivity(MusicSettingsActivity.class);
        MusicSettingsActivity.showCloudTypeDialog(settings);
        ListView types = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(1, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<CloudMenuItem> drawer = new ArrayList<CloudMenuItem>();
        CloudHelper.addCloudMenuItems(settings, drawer, CloudMenuListener.createHeader(400, "Cloud"));
        List<String> entries = new ArrayList<String>();
        for (CloudMenuItem item : drawer) {
            entries.add(item.getId() + " " + item.getTitle() + " " + item.getAccount());
        }
        assertEquals(List.of("402 Dropbox alice"), entries);
        CheckBoxPreference sync = (CheckBoxPreference) Robolectric.setupActivity(MusicSettingsActivity.class)
                .findPreference("syncDropbox");
        assertEquals("alice", sync.getSummary());
        assertTrue(sync.isChecked());
    }
}
