/*
 * Pauses playback when the device is laid face down and resumes it when it is turned face up
 * again, using face readings from the sensor service. Only terminal items are read, and face
 * values other than 1, 2 and 3 are ignored.
 */
package com.teltario.music;

import android.util.Log;

import com.teltario.sensorapi.AsusSnsTypeListener;
import com.teltario.sensorapi.item.AsusSnsItem;
import com.teltario.sensorapi.item.AsusSnsTerminalItem;

final class FaceSensorListener implements AsusSnsTypeListener {
	final MediaPlaybackService service;

	FaceSensorListener(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onSensorReceive(AsusSnsItem item) {
		if (item instanceof AsusSnsTerminalItem) {
			AsusSnsTerminalItem terminalItem = (AsusSnsTerminalItem) item;
			switch (terminalItem.getFace()) {
			case 1:
				Log.v("AsusMusicService.SNSService", "FACE_DOWN");
				// The flag is cleared first and set only if music was playing, so face-up resumes
				// only playback that this listener paused.
				service.pausedByFaceDown = false;
				if (service.isPlaying()) {
					service.pausedByFaceDown = true;
					service.pause();
				}
				break;

			case 2:
				Log.v("AsusMusicService.SNSService", "FACE_UNKNOWN");
				break;

			case 3:
				Log.v("AsusMusicService.SNSService", "FACE_UP");
				if (service.pausedByFaceDown) {
					service.pausedByFaceDown = false;
					service.play();
				}
				break;

			}
		}

	}
}
