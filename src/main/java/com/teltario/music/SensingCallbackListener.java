/*
 * Reports the result of starting face sensing. Only success matters: it registers the service's
 * face listener, while errors are just logged and leave face detection off.
 */
package com.teltario.music;

import android.util.Log;

import com.teltario.sensorapi.AsusSensingCallback;
import com.teltario.sensorapi.AsusSnsError;

final class SensingCallbackListener implements AsusSensingCallback {
	final MediaPlaybackService service;

	SensingCallbackListener(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void onError(AsusSnsError error) {
		if (error != null)
			Log.d("AsusMusicService.SNSService",
					"AsusSensingCallback onError" + error.getMessage());
		else {
			Log.d("AsusMusicService.SNSService",
					"AsusSensingCallback onError(null arg0)");
		}
	}

	@Override
	public final void onSuccess() {
		Log.d("AsusMusicService.SNSService",
				"AsusSensingCallback onSuccess");
		service.registerListener(service.faceListener);
	}
}
