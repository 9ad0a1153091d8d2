/*
 * Handles a playback error by retrying and then giving up. The count is post-incremented, so runs
 * with retryCount 0 to 3 retry, which is four attempts. Each retry skips ahead if playback was
 * wanted, or else stops. From the fifth run on, playback is stopped, the error dialog is closed
 * and audio focus is handed back.
 */
package com.teltario.music;

import android.util.Log;

final class RetryPlaybackTask implements Runnable {
	final MediaPlaybackService service;

	RetryPlaybackTask(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (this.service.retryCount++ < 4) {
			if (this.service.supposedToBePlaying)
				this.service.next(false);
			else
				this.service.stopPlayback(true);
			this.service.notifyChange("com.android.music.metachanged");
			return;
		}
		Log.w("AsusMusicService",
				"Unknown playback error times > MAX_RETRY_TIMES, stop music");
		this.service.stopPlayback(true);
		this.service.dismissPlaybackErrorDialog(false);
		this.service.notifyChange("com.android.music.playstatechanged");
		this.service.releaseAudioFocusIfNoMsg(0);
	}
}
