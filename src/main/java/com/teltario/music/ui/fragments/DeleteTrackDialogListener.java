/*
 * Dialog button callback that starts a download of the stored track through DownloadUtils, using
 * the fragment's current activity. It does this whichever button was pressed.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.DownloadUtils;

final class DeleteTrackDialogListener implements DialogInterface.OnClickListener {

    final MostPlayedFragment fragment;
    final TrackSource track;

    DeleteTrackDialogListener(MostPlayedFragment fragment, TrackSource track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        DownloadUtils.downloadTrack(fragment.getActivity(), track);
    }
}
