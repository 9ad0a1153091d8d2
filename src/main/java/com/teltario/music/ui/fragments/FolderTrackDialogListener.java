/*
 * Built by FolderFragment for a single track and handed to MusicUtils.checkCtaPermission. Any
 * click opens the ringtone chooser with the captured track's audio id and title, the same call the
 * fragment makes directly when the check passes.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class FolderTrackDialogListener implements DialogInterface.OnClickListener {
    final FolderFragment fragment;
    final TrackSource trackDetail;

    FolderTrackDialogListener(FolderFragment fragment, TrackSource trackDetail) {
        this.fragment = fragment;
        this.trackDetail = trackDetail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicUtils.showRingtoneChooser(fragment.getActivity(), trackDetail.audioId, trackDetail.mTitle);
    }
}
