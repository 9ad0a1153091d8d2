/*
 * Handles clicks on the play-all control in the track list header. When the fragment has an
 * adapter, it plays a snapshot of all its items through TrackActions.playAll; otherwise the click
 * does nothing.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class PlayAllClickListener implements android.view.View.OnClickListener {
    final TrackListFragment owner;

    PlayAllClickListener(TrackListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (owner.adapter != null) {
            ArrayList<TrackSource> trackList = owner.adapter.snapshotItems();
            TrackActions.playAll(owner.getActivity(), trackList);
        }
    }
}
