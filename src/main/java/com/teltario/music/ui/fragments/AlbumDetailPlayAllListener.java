package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.util.TrackActions;

/**
 * The album header's play-all row: plays the album's tracks from the first.
 */
final class AlbumDetailPlayAllListener implements View.OnClickListener {
    final AlbumDetailFragment fragment;

    AlbumDetailPlayAllListener(AlbumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.adapter != null) {
            TrackActions.playAll(fragment.getActivity(), fragment.adapter.snapshotItems());
        }
    }
}
