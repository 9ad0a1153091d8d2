/*
 * Starts contact sync from a settings click, but only when the network is connected, CloudUtils
 * reports azcs version 1 or 2, and READ_CONTACTS is granted. Otherwise it shows the no-network
 * dialog, asks for the permission, or shows a notice dialog. It returns true in every case.
 */
package com.teltario.music.ui;

import android.preference.Preference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.teltario.music.util.NetworkUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.teltario.music.cloud.CloudUtils;

final class ContactsPreferenceListener implements
		Preference.OnPreferenceClickListener {

	final MusicSettingsActivity activity;

	ContactsPreferenceListener(MusicSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if (!NetworkUtils
				.isNetworkConnected(this.activity)) {
			NetworkUtils
					.showNoNetworkDialog(this.activity);
		} else {
			final int azcsVersion = CloudUtils
					.checkAzcsVersion(this.activity);
			// Any other version value leaves the click with no visible effect.
			if (azcsVersion == 2 || azcsVersion == 1) {
				// shouldShowRequestPermissionRationale is false both before the first request and
				// after the user declined with do-not-ask-again. The isShowContactPermission flag
				// tells these apart: the system prompt comes from that branch once, then the
				// notice dialog takes over.
				boolean bShowRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
						"android.permission.READ_CONTACTS");

				if (ContextCompat.checkSelfPermission(this.activity,
						"android.permission.READ_CONTACTS") == 0) {
					this.activity.startSyncContact();
				} else if (bShowRequestRationale) {
					// The result reaches the activity's onRequestPermissionsResult with request
					// code 1.
					ActivityCompat.requestPermissions(this.activity,
							new String[] { "android.permission.READ_CONTACTS" },
							1);
				} else if (PreferenceStore.getInstance(this.activity)
						.isShowContactPermission()) {
					ActivityCompat.requestPermissions(this.activity,
							new String[] { "android.permission.READ_CONTACTS" },
							1);
					PreferenceStore.getInstance(this.activity)
							.setShowContactPermission(false);
				} else {
					// Kept in activity.loginDialog so the activity holds the shown dialog.
					this.activity.loginDialog = MusicUtils
							.createNoticeDialog(this.activity, 1);
					this.activity.loginDialog.show();
				}
			}
		}

		return true;
	}
}
