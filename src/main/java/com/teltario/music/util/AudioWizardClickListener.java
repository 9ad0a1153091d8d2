/*
 * Dialog button handler that starts an activity in another package by explicit component. It
 * passes this app's package name as the packagename extra, uses request code 0, then logs an
 * equalizer analytics event.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

final class AudioWizardClickListener implements DialogInterface.OnClickListener {

	final Activity activity;

	AudioWizardClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName( "com.teltario.maxxaudio.audiowizard", "com.teltario.maxxaudio.audiowizard.MainActivity"));
		intent.putExtra("packagename", "com.teltario.music");
		// If that component is not installed, startActivityForResult throws
		// ActivityNotFoundException and the event below is not tracked.
		activity.startActivityForResult(intent, 0);
		Analytics.trackEvent("EqualizerTracking", "StartAudioWizardEqualizer");
	}
}
