/*
 * Runs the add-cloud flow end to end, with a temporary cloud folder holding one account directory
 * named through a system property. The drawer's add entry opens settings, whose add row first asks
 * for the contacts permission and, once granted, shows a chooser of cloud types. A cancelled
 * chooser leaves the account manager empty; picking the only type turns on that cloud's sync
 * preference with the account as its summary, and after the main screen resumes its drawer lists
 * the account. The entries helper keeps only drawer items with ids from 401 to 499, so other
 * drawer rows don't affect the comparisons.
 */
package com.teltario.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.teltario.music.MusicMainActivity;
import com.teltario.music.R;
import com.teltario.music.SettingsTest;
import com.teltario.music.cloud.CloudClientTest;
import com.teltario.music.host.Host;
import com.teltario.music.view.drawer.CloudMenuItem;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Adding a cloud account from the app's start, against the cloud-storage stand-in with one Dropbox account. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    @Before
    public void startWithADropboxAccount() throws Exception {
        // One provider folder holding one account folder, which is why the chooser later offers
        // exactly one type.
        File cloud = folders.newFolder("cloud");
        new File(cloud, "dropbox/alice").mkdirs();
        // Set before the process reset and host start below so they run with this folder; cleared
        // after each test so later tests don't inherit it.
        System.setProperty(CloudStorageService.CLOUD_FOLDER, cloud.getPath());
        CloudClientTest.freshProcess();
        Host.start(folders.newFolder("music"));
    }

    @After
    public void forgetTheCloudFolder() {
        System.clearProperty(CloudStorageService.CLOUD_FOLDER);
    }

    /** The drawer's entries with their accounts. */
    private static List<String> entries(MusicMainActivity main) {
        List<String> entries = new ArrayList<String>();
        for (CloudMenuItem item : main.menuAdapter.getItems()) {
            // Both bounds are exclusive, so ids 401 through 499 are kept; each entry reads "id
            // title account", and a null account prints as "null".
            if (item.getId() > 400 && item.getId() < 500) {
                entries.add(item.getId() + " " + item.getTitle() + " " + item.getAccount());
            }
        }
        return entries;
    }

    /** Taps the settings row "Add cloud" and returns the cloud chooser it shows. */
    private static AlertDialog tapAddCloud(MusicSettingsActivity settings) {
        // Idling first lets a dialog posted by the tap appear before the latest one is read; on
        // the first tap, which only asks for a permission, the returned value is ignored.
        SettingsTest.tapPreference(settings, "add_cloud");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void addCloudFromTheDrawerLogsInTheChosenCloudAndACancelledChoiceAddsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MusicMainActivity> start = Robolectric.buildActivity(MusicMainActivity.class).setup();
        MusicMainActivity main = start.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any login the drawer holds only the add entry, 499, whose account is null.
        assertEquals(List.of("499 " + main.getString(R.string.add_cloud) + " null"), entries(main));
        ListView drawer = (ListView) main.findViewById(R.id.BaseLayout_DrawerListView);
        // The row's position is looked up by id so the test does not depend on the drawer's row
        // order.
        int add = main.menuAdapter.getItems().indexOf(main.menuAdapter.findItem(499));
        drawer.getAdapter().getView(add, null, drawer).performClick();
        // Pausing here pairs with the resume at the end, taking the main screen through the
        // lifecycle it goes through while settings covers it.
        start.pause();
        MusicSettingsActivity settings = Robolectric.buildActivity(MusicSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The first tap asks for the contacts; once they are granted, the chooser shows.
        tapAddCloud(settings);
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The result is delivered by hand with request code 1 and a granted result, as the
        // framework would after the user allows it.
        settings.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels the chooser; the check below shows no account was
        // registered.
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AccountManager.get(app).getAccounts().length);

        chooser = tapAddCloud(settings);
        ListView types = (ListView) shadowOf(chooser).getView();
        assertEquals(1, types.getAdapter().getCount());
        // Position 0 is the single type offered.
        types.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A second settings activity is built so the check reads what was stored, not the state of
        // the screen the tap ran on.
        CheckBoxPreference sync = (CheckBoxPreference) Robolectric.setupActivity(MusicSettingsActivity.class)
                .findPreference("syncDropbox");
        // The summary carries the account folder's name, and sync is switched on.
        assertEquals("alice", sync.getSummary());
        assertTrue(sync.isChecked());

        settings.finish();
        start.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After the resume the add entry is no longer listed and the account appears at id 402.
        assertEquals(List.of("402 Dropbox alice"), entries(main));
    }
}
