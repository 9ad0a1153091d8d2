/*
 * Applies a request to show, hide or refresh the playback notification, sent as a
 * notificationchanged broadcast. On devices without notification control it only sends a metadata
 * change; otherwise the should_show_notification extra sets the service's showNotification flag,
 * and that flag decides whether the notification is refreshed or removed.
 */
package com.teltario.music;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NotificationChangeReceiver extends BroadcastReceiver {
	final MediaPlaybackService service;

	NotificationChangeReceiver(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.android.music.notificationchanged")) {
			boolean forceUpdate;
			if (!AppState.supportsNotificationControl()) {
				this.service.notifyChange("com.android.music.metachanged");
			} else {
				// While music plays the flag is left alone, so a request to hide the notification
				// only takes effect when paused; a missing extra keeps the current value.
				if (!this.service.isPlaying()) {
					this.service.showNotification = intent.getBooleanExtra("should_show_notification", this.service.showNotification);
				}
				if (!this.service.showNotification) {
					forceUpdate = intent.getBooleanExtra("force_update_notification", false);
					this.service.updateNotification(forceUpdate);
					// When hidden, the notification is refreshed, the notified audio id is set to
					// -1, the foreground state is dropped and notification 2001 is cancelled.
					this.service.setNotifiedAudioId(-1L);
					this.service.stopForeground(true);
					((NotificationManager) this.service.getSystemService("notification")).cancel(
							2001);
				} else {
					forceUpdate = intent.getBooleanExtra("force_update_notification", false);
					this.service.updateNotification(forceUpdate);
				}
			}
		}
	}
}
