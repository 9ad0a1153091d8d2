/*
 * Dialog click handler that opens the ringtone chooser for one track, using the fragment's
 * activity at click time; the button pressed, `which`, is ignored.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class TrackRingtoneListener implements DialogInterface.OnClickListener {
    final TrackListFragment fragment;
    final TrackSource track;

    TrackRingtoneListener(TrackListFragment trackListFragment, TrackSource trackSource) {
        fragment = trackListFragment;
        track = trackSource;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicUtils.showRingtoneChooser(fragment.getActivity(), track.audioId, track.mTitle);
    }
}
