package com.teltario.music;

import com.teltario.music.model.source.TrackSource;

/**
 * captures a source and flag so openSource can run later on whatever executes this task
 */
final class TrackSourceTask implements Runnable {
	final MediaPlaybackService service;
	final TrackSource source;
	final boolean forceUpdate;

	TrackSourceTask(MediaPlaybackService service,
			TrackSource source, boolean forceUpdate) {
		this.service = service;
		this.source = source;
		this.forceUpdate = forceUpdate;
	}

	@Override
	public final void run() {
		this.service.openSource(this.source, this.forceUpdate);
	}
}
