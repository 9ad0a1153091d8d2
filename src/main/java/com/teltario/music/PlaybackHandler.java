/*
 * Runs the playback service's internal messages on one handler: track completion, wake lock
 * release, playback error, audio focus changes, volume fades and the switch to the next track.
 * Other classes queue these by number on the service's mediaplayerHandler, and focus changes carry
 * their type in arg1. Several cases send messages back to the same handler, which is how the fades
 * repeat.
 */
package com.teltario.music;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.Analytics;
import com.teltario.music.util.TrackActions;

final class PlaybackHandler extends Handler {
	final MediaPlaybackService service;

	PlaybackHandler(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message message) {
		TrackActions.debugLog("mMediaplayerHandler.handleMessage " + message.what);
		Log.v("AsusMusicService",
				"mMediaplayerHandler.handleMessage " + message.what);
		switch (message.what) {
		case 1:
			// On track end with a play-to-end sleep timer pending, playback stops here; otherwise
			// listening time is recorded from playStartTime, and the start time is reset so the
			// same stretch is not counted twice.
			if (service.sleepTimerPlayToEnd) {
				service.stopAfterSleepTimer();
			} else {
				Analytics.recordListening(service.playStartTime, service.currentSource);

				service.playStartTime = 0;
				// Repeat mode 1 replays the same track; any other mode goes through next(false).
				if (service.repeatMode == 1) {
					service.seek(0);
					service.play();
				} else {
					service.next(false);
				}
			}
			break;
		case 2:
			service.wakeLock.release();
			break;
		case 3:
			// On an error while playback was wanted, the bad track is skipped; otherwise the error
			// dialog is closed and the current track is reopened.
			if (service.supposedToBePlaying) {
				service.next(true);
			} else {
				service.dismissPlaybackErrorDialog(false);
				service.reopenCurrent();
			}

			break;
		case 4:
			switch (message.arg1) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.v("AsusMusicService", "AudioFocus: received AUDIOFOCUS_GAIN");
				// Playback resumes only if a transient focus loss paused it, starting from volume
				// 0, and only when the call state is 0, the idle state. This branch breaks before
				// the fade-up messages below are sent.
				if ((!service.isPlaying()) && (service.pausedByTransientFocusLoss)) {
					service.currentVolume = 0.0F;
					service.player.setVolume(service.currentVolume);
					if (TrackActions.getCallState(service) == 0) {
						service.play();
					}
					break;
				}
				// Otherwise any duck fade still running is cancelled and a fade back to full
				// volume begins.
				service.mediaplayerHandler
						.removeMessages(5);
				service.mediaplayerHandler.sendEmptyMessage(6);
				break;
			default:
				Log.e("AsusMusicService", "Unknown audio focus change code");
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.v("AsusMusicService", "AudioFocus: received AUDIOFOCUS_LOSS");
				// A permanent loss clears the flag if music was playing, so a later gain never
				// resumes playback by itself.
				if (service.isPlaying()) {
					service.pausedByTransientFocusLoss = false;
				}
				service.pause();
				if (service.stickyIntent != null)
					service.removeStickyBroadcast(service.stickyIntent);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				// Ducking cancels a fade-up in progress before starting the fade-down, so the two
				// never run at once.
				service.mediaplayerHandler
						.removeMessages(6);
				service.mediaplayerHandler.sendEmptyMessage(5);
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

				Log.v("AsusMusicService",
						"AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");

				// The flag is set only if music was actually playing, so a gain resumes only
				// playback this loss interrupted.
				if (service.isPlaying()) {
					service.pausedByTransientFocusLoss = true;
				}
				service.pause();
				if (service.stickyIntent != null)
					service.removeStickyBroadcast(service.stickyIntent);
				break;

			}
			break;
		case 5:
			// fade the volume down step by step until the duck level is reached
			service.currentVolume -= 0.05F;
			// Each step lowers the volume by 0.05 every 10 ms; from 1.0 that takes about 16 steps,
			// or roughly 160 ms, and the value is clamped at 0.2.
			if (service.currentVolume > 0.2F) {
				service.mediaplayerHandler.sendEmptyMessageDelayed(
						5,
						10L);
			} else {
				service.currentVolume = 0.2F;
			}
			service.player.setVolume(service.currentVolume);
			break;

		case 6:
			// fade the volume back up to full
			service.currentVolume += 0.01F;
			// Fade-up steps are 0.01 and the delay is 10 + unduckDelay*4 ms; from 0.2 that is
			// about 80 steps, roughly 800 ms when unduckDelay is 0, clamped at 1.
			if (service.currentVolume < 1) {
				service.mediaplayerHandler
						.sendEmptyMessageDelayed(
								6,
								10 + service.unduckDelay
										* 4);
			} else {
				service.currentVolume = 1;
			}
			service.player.setVolume(service.currentVolume);
			break;
		case 7:
			// Moves to the track the player has already switched to: the old cursor is closed, and
			// the new one is loaded only if nextPlayPos is inside the playlist; otherwise
			// currentSource stays unchanged.
			service.playPos = service.nextPlayPos;
			if (service.cursor != null) {
				service.cursor.close();
				service.cursor = null;
			}
			if ((service.playPos >= 0) && (service.playPos < service.playList.length)) {
				service.cursor = service.getCursorForId(service.playList[service.playPos]);
				service.currentSource = TrackSource.fromCursor(service.cursor);
				TrackActions.updateLastPlayed(service.getApplicationContext(), service.currentSource);
			}
			service.notifyChange("com.android.music.playstatechanged");
			service.notifyChange("com.android.music.metachanged");

			service.refreshPlaybackState();

			// Once the track has switched, a pending play-to-end sleep timer stops playback;
			// otherwise the following track is prepared.
			if (service.sleepTimerPlayToEnd)
				service.stopAfterSleepTimer();
			else {
				service.prepareNextTrack();
			}
			break;
		}
	}
}
