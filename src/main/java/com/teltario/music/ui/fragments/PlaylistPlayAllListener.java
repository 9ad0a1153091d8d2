/*
 * Plays every track of PlayListContentFragment's list, converting its adapter snapshot with
 * TrackSource.fromPlayListSources and the fragment's context; a click does nothing while the
 * adapter is null.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.List;

final class PlaylistPlayAllListener implements View.OnClickListener {
    final PlayListContentFragment fragment;

    PlaylistPlayAllListener(PlayListContentFragment playlistcontentfragment) {
        fragment = playlistcontentfragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.trackAdapter != null) {
            List<TrackSource> tracks = TrackSource.fromPlayListSources(fragment.trackAdapter.snapshotItems(), fragment.getContext());
            TrackActions.playAll(fragment.getActivity(), tracks);
        }
    }
}
