/*
 * Stops the playback service once it is fully idle; any message runs the check and its contents
 * are ignored.
 */
package com.teltario.music;

import android.os.Handler;
import android.os.Message;

final class IdleStopHandler extends Handler {
	final MediaPlaybackService service;

	IdleStopHandler(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		// Every condition must hold: not playing, no focus resume pending, no client using it, no
		// queued track-end message (what 1 in PlaybackHandler), no notification shown and no sleep
		// timer.
		if ((!service.isPlaying()) && (!service.pausedByTransientFocusLoss)
				&& (!service.serviceInUse)
				&& (!service.mediaplayerHandler
						.hasMessages(1))
				&& (!service.showNotification)
				&& (!service.isSleepTimerRunning())) {
			service.saveState(true);
			// The state is saved first; stopSelf with the start id stops the service only if no
			// newer start request has arrived.
			service.stopSelf(service.serviceStartId);
		}
	}
}
