/*
 * Pushes the playing state and, when the track changed, the track's metadata and artwork to the
 * remote control client. It runs while holding the service's lock. lastAudioId stores the track
 * last published, so the metadata is rewritten only when the audio id changes or the current
 * source asks for a refresh.
 */
package com.teltario.music;

import android.graphics.Bitmap;
import android.media.RemoteControlClient;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

final class RemoteMetadataUpdater implements Runnable {
	final MediaPlaybackService service;

	RemoteMetadataUpdater(MediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		synchronized (service) {
			TrackSource source = service.getPlayingSource();
			// State 3 is reported while playing and 2 otherwise, together with the position and a
			// normal playback speed of 1.0.
			service.remoteControlClient.setPlaybackState(service.isPlaying() ? 3 : 2,
					service.position(), 1.0F);
			if ((service.lastAudioId != service.getAudioId())
					|| ((service.currentSource != null) && (service.currentSource
							.needsMetadataRefresh()))) {
				RemoteControlClient.MetadataEditor editor = service.remoteControlClient
						.editMetadata(true);
				editor.putString(7, source == null ? null : source.mTitle);
				editor.putString(1, source == null ? null : source.album);
				// The artist string goes under two keys, 13 and 2.
				editor.putString(13, source == null ? null : source.artist);
				editor.putString(2, source == null ? null : source.artist);
				editor.putLong(9,
						service.duration());
				Bitmap artwork = TrackActions.getArtwork(service,
						source == null ? -1L : source.audioId,
						source == null ? -1L : source.albumId, false);
				Bitmap scaledArtwork;
				// Found artwork is scaled to 400×400; if there is none, a copy of the service's
				// default artwork is sent.
				if (artwork != null) {
					scaledArtwork = Bitmap.createScaledBitmap(
							artwork, 400, 400, true);
				} else {
					service.loadDefaultArtwork();
					scaledArtwork = service.defaultArtwork
							.copy(service.defaultArtwork.getConfig(), false);
				}
				editor.putBitmap(100, scaledArtwork);
				// the track changed meanwhile; leave the metadata for the next update
				if ((service.getPlayingSource() == null)
						|| (source == null)
						|| (source.audioId != service
								.getPlayingSource().audioId))
					return;
				editor.apply();
			}
			// The early return above skips this line, so lastAudioId keeps its old value and the
			// next run rewrites the metadata for the new track.
			service.lastAudioId = service.getAudioId();
		}
	}
}
