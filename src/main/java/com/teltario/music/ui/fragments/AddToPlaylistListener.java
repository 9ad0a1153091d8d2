/*
 * Dialog click callback that opens the ringtone chooser for one track; MediaListFragment passes it
 * to MusicUtils.checkCtaPermission from its ringtone menu action.
 */
package com.teltario.music.ui.fragments;

import android.content.DialogInterface;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;

final class AddToPlaylistListener implements DialogInterface.OnClickListener {
    final MediaListFragment fragment;
    final TrackSource track;

    AddToPlaylistListener(MediaListFragment fragment, TrackSource track) {
        this.fragment = fragment;
        this.track = track;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The clicked button index is ignored, so any click opens the chooser.
        MusicUtils.showRingtoneChooser(fragment.getActivity(), track.audioId, track.mTitle);
    }
}
