/*
 * Opens the ringtone chooser for the captured track's audio id and title, using FavoriteFragment's
 * activity, on any click of its dialog.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class TrackDialogListener implements DialogInterface.OnClickListener {
    final FavoriteFragment fragment;
    final TrackSource track;

    TrackDialogListener(FavoriteFragment fragment, TrackSource track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicUtils.showRingtoneChooser(fragment.getActivity(), track.audioId, track.mTitle);
    }
}
