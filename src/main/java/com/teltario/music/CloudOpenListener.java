/*
 * Takes the answer of a cloud URI lookup for the track being opened now, and either opens the
 * resulting URL or moves on to the next track. The match is made against the service's current
 * source's cloudId, so only the lookup for the track still selected can start playback.
 */
package com.teltario.music;

import android.util.Log;

import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.util.PreferenceStore;

final class CloudOpenListener implements CloudCallback {
	final MediaPlaybackService service;
	final String sourceType;
	final String accountId;
	final String sourceName;

	CloudOpenListener(MediaPlaybackService service,
			String sourceType, String accountId, String sourceName) {
		this.service = service;
		this.sourceType = sourceType;
		this.accountId = accountId;
		this.sourceName = sourceName;
	}

	@Override
	public final void onAccountChanged(String key,
			String value) {
	}

	@Override
	public final void onCloudReady() {
	}

	@Override
	public final void onCloudUnavailable() {
	}

	@Override
	public final void onDeviceReady() {
	}

	@Override
	public final void onDeviceSelected(String key, String value,
			int code) {
	}

	@Override
	public final void onError(String result, int message) {
		Log.i("AsusMusicService",
				"C. Update URI from CFS failed, result = " + result
						+ ", message = " + message);
		// On failure the saved position is reset so the next track starts from zero; next(true)
		// then skips the track that could not be resolved, and the loading text is hidden.
		this.service.setSavedPosition(0L);
		this.service.next(true);
		this.service.setShouldShowLoadingText(false);
	}

	@Override
	public final void onUriReady(String sourceId,
			String uri) {
		// With no current source there is nothing to match, so the reply is dropped and the
		// loading text stays as it is.
		if (this.service.currentSource != null) {
			StringBuilder url = new StringBuilder(
					uri);
			// Source type "2" gets the account's stored token appended as an access_token
			// parameter, as in the next-track listener.
			if (this.sourceType.equals("2")) {
				String token = PreferenceStore.getInstance(
						this.service).getGoogleToken(this.accountId);
				url.append("&" + "access_token" + "="
						+ token);
			}
			if ((sourceId != null)
					&& (sourceId.equals(this.service.currentSource.cloudId))) {
				Log.d("AsusMusicService", "(Cloud) open source match: "
						+ this.sourceName);
				if (this.service.player != null) {
					this.service.openUrl(url.toString());
				}
				// The loading text is hidden only on a match; a reply for another source leaves it
				// shown.
				this.service.setShouldShowLoadingText(false);
			}
		}
	}
}
