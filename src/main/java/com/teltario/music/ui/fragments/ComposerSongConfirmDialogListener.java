/*
 * Dialog click listener that opens the ringtone chooser for the track it was built with;
 * ComposerSongFragment hands it to MusicUtils.checkCtaPermission for row menu item 21.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class ComposerSongConfirmDialogListener implements
		DialogInterface.OnClickListener {

	final ComposerSongFragment fragment;

	final TrackSource track;

	ComposerSongConfirmDialogListener(ComposerSongFragment f, TrackSource t) {
		this.fragment = f;
		this.track = t;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		MusicUtils.showRingtoneChooser(fragment.getActivity(), track.audioId,
				track.mTitle);
	}
}
