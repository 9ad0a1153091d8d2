/*
 * Handles a tap in a list dialog by comparing the tapped label with the ringtone and contact
 * strings, and treats any other item as a SIM item. Each write action first passes
 * MusicUtils.checkWriteSettings, and nothing happens here when that returns false. The contact
 * item also runs the READ_CONTACTS permission flow. Without a rationale it asks again only while a
 * stored preference allows it, and after that it shows a notice dialog.
 */
package com.teltario.music.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltario.music.R;

final class ContactsSimClickListener implements DialogInterface.OnClickListener {

	final String[] options;
	final Activity activity;
	final long trackId;
	final String trackName;

	ContactsSimClickListener(String[] options, Activity activity, long trackId, String trackName) {
		this.options = options;
		this.activity = activity;
		this.trackId = trackId;
		this.trackName = trackName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which index must follow the order in which the dialog shows options.
		String option = options[which];

		// Items are matched by label text, so only the SIM branch depends on position.
		if (TextUtils.equals(option, activity.getText(R.string.action_ringtone))) {
            if (MusicUtils.checkWriteSettings(activity)) {
                TrackActions.setRingtone(activity, trackId);
            }
        } else if (TextUtils.equals(option, activity.getText(R.string.contact))) {
            // This is read before the permission check. Per the Android permission API it is true
            // only after an earlier denial without don't-ask-again.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS);

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                if (MusicUtils.checkWriteSettings(activity)) {
                    MusicUtils.pickContact(activity, trackId, trackName);
                }
            } else {
                if (showRationale) {
                    //Re-request
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS},
                            2);
                    MusicUtils.savePendingContact(activity, trackId, trackName);
                } else {
                    //Ask again
                    if (PreferenceStore.getInstance(activity).isShowContactPermission()) {
                        // No rationale means a first request or a permanent denial. The request is
                        // made while the preference allows it, and then the flag is cleared so
                        // later taps reach the notice dialog at the else.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS},
                                2);
                        MusicUtils.savePendingContact(activity, trackId, trackName);
                        PreferenceStore.getInstance(activity).setShowContactPermission(false);
                    } else {
                        MusicUtils.showNoticeDialog(1, activity);
                    }
                }
            }
        // SIM 1 or SIM 2
        } else {
            if (MusicUtils.checkWriteSettings(activity)) {
                String message = activity.getString(R.string.song_added_to_contact, trackName);
                // Position 1 is SIM 2, and any other position reaching this branch is SIM 1. The
                // SIM 1 suffix is added only on dual-SIM devices, and the toast shows after either
                // add.
                if (which == 1) {
                    message += " (SIM 2)";
                    TrackActions.addContactToSim2(activity, trackId);
                } else {
                    if (TrackActions.isDualSim()) {
                        message += " (SIM 1)";
                    }
                    TrackActions.addContactToSim1(activity, trackId);
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
