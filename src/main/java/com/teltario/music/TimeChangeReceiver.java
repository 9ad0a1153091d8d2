/*
 * Reacts to changes of the system clock. A running sleep timer is restarted with its remaining
 * count, and the service's lastCheckTime is reset. The listening start time is reset and analytics
 * are sent again. Intent.ACTION_TIME_CHANGED is the "android.intent.action.TIME_SET" action, so a
 * time set runs both blocks.
 */
package com.teltario.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltario.music.util.Analytics;

final class TimeChangeReceiver extends BroadcastReceiver {
	final MediaPlaybackService service;

	TimeChangeReceiver(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.i("AsusMusicService", "Receive Intent.ACTION_TIME_CHANGED");
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_TIME_CHANGED))
		{
			int remaining;
			// restart a running sleep timer so it follows the new clock
			if ((this.service.isSleepTimerRunning())
					&& (this.service.sleepTimerRemaining > 0)) {
				remaining = this.service.sleepTimerRemaining;
				this.service.cancelSleepTimer();
				this.service.startSleepTimer(remaining);
			}
			MediaPlaybackService.lastCheckTime = 0L;
		}
		if ((action.equals("android.intent.action.TIME_SET"))
				|| (action.equals("android.intent.action.TIMEZONE_CHANGED"))
				|| (action.equals("android.intent.action.DATE_CHANGED"))) {
			// Restarting the start time makes listening time recorded later count from the new
			// clock, not from a time before the jump.
			this.service.playStartTime = System.currentTimeMillis();
			Analytics.sendListeningTime();
			Analytics.sendEmotionRanking();
		}
	}
}
