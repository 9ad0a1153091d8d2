package com.teltario.music.ui.fragments;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.teltario.music.model.Track;
import com.teltario.music.util.MusicDataUtils;

import java.util.List;

/**
 * Handles sample-rate results. Message 100 carries the queried tracks in obj. This handler holds a
 * strong reference to the fragment.
 */
final class CoverRefreshHandler extends Handler {
	final ComposerSongFragment fragment;

	CoverRefreshHandler(ComposerSongFragment f) {
		this.fragment = f;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 100: { // show the tagged views of tracks above 80000
				List<Track> tracks = (List<Track>) msg.obj;
				int N = tracks.size();
				for (int i = 0; i < N; i++) {
					String path = tracks.get(i).path;
					if (MusicDataUtils.getCachedSampleRate(path) > 80000 || MusicDataUtils.getCachedSampleRate(path) > 80000) {
						// Row views are found by their path tag. Rows not currently in the
						// list give null and are skipped.
						ImageView cover = (ImageView) fragment.listView.findViewWithTag(path);
						if (cover != null) {
							cover.setVisibility(View.VISIBLE);
							cover.invalidate();
						}
					}
				}
				MusicDataUtils.clearSampleRateThread();
				break;
			}
		}
	}
}
