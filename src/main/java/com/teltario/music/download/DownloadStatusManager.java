/*
 * Reacts to a download notification click while download status is 2: outside the foreground it
 * starts the cloud intent from the current activity, otherwise it shows a dialog to stop the
 * download there.
 */
package com.teltario.music.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.MusicAppLifecycleHandler;

public class DownloadStatusManager extends BroadcastReceiver {
	@SuppressWarnings("unused")
	private static final String TAG = DownloadStatusManager.class
			.getSimpleName();

	
	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		if (DownloadUtils.getDownloadStatus() == 2
				&& "android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
			Activity activity = MusicAppLifecycleHandler.getCurrentActivity();
			// Both branches use the activity last tracked by MusicAppLifecycleHandler.
			if (!MusicAppLifecycleHandler.isApplicationInForeground()) {
				Intent downloadIntent = DownloadUtils.getCloudIntent(
						activity, true);
				activity.startActivity(downloadIntent);
			} else {
				DownloadUtils.showStopDownloadDialog(MusicAppLifecycleHandler.getCurrentActivity());
			}
		}
	}

}
