/*
 * Timer task for the sleep timer that counts sleepTimerRemaining down once per run and reports
 * each value to the service. When the count reaches 0 it either pauses at once or, if play-to-end
 * is set, leaves sleepTimerPlayToEnd on so PlaybackHandler stops at the end of the track; then the
 * timer is cancelled.
 */
package com.teltario.music;

import android.util.Log;

import com.teltario.music.util.PreferenceStore;

import java.util.TimerTask;

final class SleepTimerTask extends TimerTask {
	final MediaPlaybackService service;

	SleepTimerTask(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		this.service.onSleepTimerTick(this.service.sleepTimerRemaining);
		if (this.service.sleepTimerRemaining == 0) {
			this.service.sleepTimerPlayToEnd = PreferenceStore.getInstance(this.service).isSleepTimerPlayTillEnd();
			if (!this.service.sleepTimerPlayToEnd) {
				this.service.pause();
				Log.v("AsusMusicService.SleepTimer", "Stop music without play to the end.");
			}
			this.service.cancelSleepTimer();
		}
		// The count drops after the check, so a value of 2 gives ticks 2, 1 and 0 and acts on the
		// third run.
		this.service.sleepTimerRemaining--;
	}
}
