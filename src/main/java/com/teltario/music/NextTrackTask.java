package com.teltario.music;

import com.teltario.music.model.source.TrackSource;

/**
 * Runnable that calls prepareNextSource later with the source and flag it captured when it was
 * built.
 */
final class NextTrackTask implements Runnable {
	final MediaPlaybackService service;
	final TrackSource source;
	final boolean forceUpdate;

	NextTrackTask(MediaPlaybackService service,
			TrackSource source, boolean forceUpdate) {
		this.service = service;
		this.source = source;
		this.forceUpdate = forceUpdate;
	}

	@Override
	public final void run() {
		this.service.prepareNextSource(this.source, this.forceUpdate);
	}
}
