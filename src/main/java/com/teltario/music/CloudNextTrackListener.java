/*
 * Takes the answer of a cloud URI lookup for the track queued to play next and gives it to the
 * player as its next data source. The service's nextSourceId decides whether a late answer still
 * applies, and a failed lookup clears both that id and the player's queued source.
 */
package com.teltario.music;

import android.util.Log;

import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.util.PreferenceStore;

final class CloudNextTrackListener implements CloudCallback {
	final MediaPlaybackService service;
	final String sourceType;
	final String accountId;
	final String sourceName;

	CloudNextTrackListener(MediaPlaybackService service,
			String sourceType, String accountId, String sourceName) {
		this.service = service;
		this.sourceType = sourceType;
		this.accountId = accountId;
		this.sourceName = sourceName;
	}

	/**
	 * Only the URI and error callbacks act; the account, cloud and device callbacks are left
	 * empty.
	 */
	@Override
	public final void onAccountChanged(String key, String value) {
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
	public final void onDeviceSelected(String key, String value, int code) {
	}

	@Override
	public final void onError(String result, int errorId) {
		Log.v("AsusMusicService", "N. Update URI from CFS failed, result = "
				+ result + ", message = " + errorId);
		// Clearing the id also makes any URI that arrives later for this lookup fail the match in
		// onUriReady, so it is ignored.
		this.service.setNextSourceId(null);
		this.service.player.setNextDataSource(null);
	}

	@Override
	public final void onUriReady(String sourceId, String uri) {
		StringBuilder url = new StringBuilder(uri);
		// For source type "2", the account's stored token is added as an extra access_token
		// parameter joined with "&".
		if (this.sourceType.equals("2")) {
			String token = PreferenceStore.getInstance(this.service).getGoogleToken(this.accountId);
			url.append("&" + "access_token" + "=" + token);
		}
		// A reply whose id no longer equals nextSourceId is for a next track that has since
		// changed, so it is dropped.
		if ((sourceId != null) && (sourceId.equals(this.service.nextSourceId))) {
			if ((this.service.player != null)
					&& (this.service.nextSourceId != null)) {
				Log.d("AsusMusicService", "(Cloud) setNextTrack source match: " + this.sourceName);
				if (this.service.player != null) {
					this.service.player.setNextDataSource(url
							.toString());
				}
			}
		}
	}
}
