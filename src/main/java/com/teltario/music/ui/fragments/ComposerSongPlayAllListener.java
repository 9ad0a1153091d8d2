/*
 * Click listener for the header's play-all row: when the fragment's adapter exists, it plays a
 * snapshot of every loaded track through TrackActions.playAll.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class ComposerSongPlayAllListener implements View.OnClickListener {
	final ComposerSongFragment fragment;

	ComposerSongPlayAllListener(ComposerSongFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.adapter != null) {
			ArrayList<TrackSource> tracks = fragment.adapter.snapshotItems();
			TrackActions.playAll(fragment.getActivity(), tracks);
		}
	}
}
