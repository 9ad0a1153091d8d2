/*
 * Turns broadcast playback commands into calls on the playback service. A request can come either
 * as a "command" extra or as an intent action, and each branch accepts whichever is present; play
 * and stop exist only as extras, while repeat, shuffle, clear and stop_timer exist only as
 * actions. Any other request is ignored.
 */
package com.teltario.music;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.music.util.TrackActions;

final class CommandReceiver extends BroadcastReceiver {
	final MediaPlaybackService service;

	CommandReceiver(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The extra may be null; every test puts the literal first, so a null command simply
		// matches nothing.
		String command = intent.getStringExtra("command");

		TrackActions.debugLog("mIntentReceiver.onReceive " + action + " / " + command);
		Log.v("AsusMusicService",
				"mIntentReceiver.onReceive " + action + " / " + command);

		if (("next".equals(command))
				|| ("com.android.music.musicservicecommand.next".equals(action))) {
			this.service.next(true);
		} else if (("previous".equals(command))
				|| ("com.android.music.musicservicecommand.previous".equals(action))) {
			this.service.prev();
		} else if (("togglepause".equals(command))
				|| (("com.android.music.musicservicecommand.togglepause".equals(action)) && (service
						.acceptsTogglePauseAction()))) {
			if (service.isPlaying()) {
				service.pause();
				// A user pause clears the transient-loss flag, so a later AUDIOFOCUS_GAIN in
				// PlaybackHandler does not resume playback.
				service.pausedByTransientFocusLoss = false;
			} else {
				service.play();
			}
		} else if (("pause".equals(command))
				|| ("com.android.music.musicservicecommand.pause".equals(action))) {
			service.pause();
			service.pausedByTransientFocusLoss = false;
		} else if ("play".equals(command)) {
			service.play();
		} else if ("stop".equals(command)) {
			// Stop pauses and rewinds to the start; it does not stop the service or remove the
			// notification.
			service.pause();
			service.pausedByTransientFocusLoss = false;
			service.seek(0);
		} else if ("com.android.music.musicservicecommand.clear".equals(action)) {
			Log.d("debuglog", "CLEAR_ACTION");
			MediaPlaybackService.notificationShown = false;
			service.pausedByTransientFocusLoss = false;
			if (service.isPlaying()) {
				service.pause();
			}
			// Clear leaves the foreground state, removing its notification, and also cancels
			// notification id 2001 directly.
			service.stopForeground(true);
			((NotificationManager) service.getSystemService("notification"))
					.cancel(2001);
		} else if ("com.android.music.musicservicecommand.repeat".equals(action)) {
			service.cycleRepeat();
		} else if ("com.android.music.musicservicecommand.shuffle".equals(action)) {
			service.toggleShuffle();
		} else if ("com.android.music.musicservicecommand.stop_timer".equals(action)) {
			service.cancelSleepTimer();
		}
	}
}
