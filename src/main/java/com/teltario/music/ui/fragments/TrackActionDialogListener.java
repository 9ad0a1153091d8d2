/*
 * Downloads the captured track through DownloadUtils with FavoriteFragment's activity on any click
 * of its dialog, whichever button was pressed.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.DownloadUtils;

final class TrackActionDialogListener implements DialogInterface.OnClickListener {
	final FavoriteFragment fragment;
    final TrackSource track;

    TrackActionDialogListener(FavoriteFragment fragment, TrackSource track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadUtils.downloadTrack(fragment.getActivity(), track);
    }
}
