/*
 * Opens the ringtone chooser for the track's audio id and title when any dialog button is pressed,
 * using the playlist fragment's activity.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class TrackOpListener implements DialogInterface.OnClickListener {
    final PlayListContentFragment fragment;
    final TrackSource track;

    TrackOpListener(PlayListContentFragment playlistcontentfragment, TrackSource track1) {
        fragment = playlistcontentfragment;
        track = track1;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MusicUtils.showRingtoneChooser(fragment.getActivity(), track.audioId, track.mTitle);
    }
}
