/*
 * Checks that, when the active network is a connected mobile one, NetworkUtils.checkNetwork
 * returns false and shows a dialog titled for downloading over mobile data. Accepting that dialog
 * should run the given download listener and turn the Wi-Fi-only download preference off. After
 * that, confirmDownload should return true.
 */
package com.teltario.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void downloadOverMobileDataAsksWithTheDownloadTextsAndTurnsWifiOnlyOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is the case the test expects to raise the question instead of
        // letting the check pass.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A one-element array, so the anonymous listener can set a flag the test reads later; a
        // local boolean could not be assigned from inside it.
        final boolean[] ran = new boolean[1];
        DialogInterface.OnClickListener download = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ran[0] = true;
            }
        };

        assertFalse(NetworkUtils.checkNetwork(activity, download));
        // Robolectric keeps the latest dialog shown, so this is the one checkNetwork opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download over mobile data?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog delivers the button's listener through a posted message, so the main looper
        // is idled before ran and the preference are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
        assertFalse(PreferenceStore.getInstance(activity).isDownloadWifiOnly());
        // With Wi-Fi-only now off, confirmDownload is expected to proceed without asking again.
        assertTrue(NetworkUtils.confirmDownload(activity, download));
    }
}
