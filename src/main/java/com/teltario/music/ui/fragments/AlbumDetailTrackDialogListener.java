/*
 * Dialog click handler that opens the ringtone chooser for the captured track, passing its audioId
 * and mTitle with the fragment's activity as context.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

/**
 * After the consent dialog, offers the album track as ringtone.
 */
final class AlbumDetailTrackDialogListener implements DialogInterface.OnClickListener {
    final AlbumDetailFragment fragment;
    final TrackSource track;

    AlbumDetailTrackDialogListener(AlbumDetailFragment fragment, TrackSource track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button bound to this listener opens the chooser, because which is ignored.
        MusicUtils.showRingtoneChooser(fragment.getActivity(), track.audioId, track.mTitle);
    }
}
