/*
 * Dialog button handler that sends the held activity to MusicUtils.openPlayStoreRating, whichever
 * button was pressed.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.DialogInterface;

final class ActivityActionClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	ActivityActionClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MusicUtils.openPlayStoreRating(activity);
	}
}
