/*
 * Downloads the given track through DownloadUtils for the playlist fragment's activity, whichever
 * dialog button was pressed.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.DownloadUtils;

final class TrackInfoListener implements DialogInterface.OnClickListener {
    final PlayListContentFragment fragment;
    final TrackSource track;

    TrackInfoListener(PlayListContentFragment f, TrackSource t) {
        fragment = f;
        track = t;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DownloadUtils.downloadTrack(fragment.getActivity(), track);
    }
}
