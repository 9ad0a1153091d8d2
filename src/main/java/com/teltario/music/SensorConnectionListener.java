/*
 * Reacts to the connection to the sensor service. On connect, a version check of 0 creates a
 * sensing session and starts it with the service's sensingCallback, whose success then registers
 * the face listener. Any other value shuts the sensor service down; disconnect and status events
 * are only logged.
 */
package com.teltario.music;

import android.util.Log;

import com.teltario.sensorapi.AsusSnsService;

final class SensorConnectionListener implements AsusSnsService.CallBack {
	final MediaPlaybackService service;

	SensorConnectionListener(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onServiceDisconnected() {
		Log.w("AsusMusicService.SNSService", "AsusSensorService disconnected");
	}

	@Override
	public final void onServiceStatus(int status) {
		Log.w("AsusMusicService.SNSService", "AsusSensorService status: "
				+ status);
	}

	@Override
	public final void serviceConnected(AsusSnsService snsService) {
		Log.i("AsusMusicService.SNSService", "AsusSnsService connected");
		if (this.service.snsService.isValidVersion() == 0) {
			this.service.sensing = this.service.snsService.createSensing(null);
			this.service.sensing.startSensing(this.service.sensingCallback);
		} else {
			Log.w("AsusMusicService.SNSService",
					"AsusSensorService version mismatch");
			this.service.snsService.shutdown();
		}
	}
}
