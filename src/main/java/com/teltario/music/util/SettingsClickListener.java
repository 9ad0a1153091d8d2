/*
 * Dialog handler that picks a screen by the action given at construction. Action 1 passes this
 * package name to MusicUtils.openAppSettings, 2 opens the system write-settings screen, and other
 * values do nothing.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class SettingsClickListener implements DialogInterface.OnClickListener {

	final int action;
	final Activity activity;

	SettingsClickListener(int action, Activity activity) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
		case 1:
			MusicUtils.openAppSettings(activity, activity.getPackageName());
			break;
		case 2:
			// Settings.ACTION_MANAGE_WRITE_SETTINGS exists from API 23.
			Intent intent = new Intent(
					Settings.ACTION_MANAGE_WRITE_SETTINGS);
			activity.startActivity(intent);
			break;
		}
	}
}
