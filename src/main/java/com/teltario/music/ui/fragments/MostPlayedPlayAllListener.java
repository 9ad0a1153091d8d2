/*
 * Header play-all click handler: it snapshots every track in the fragment's adapter and passes
 * that list to TrackActions.playAll. It does nothing while the adapter has not been created yet.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class MostPlayedPlayAllListener implements View.OnClickListener {

    final MostPlayedFragment fragment;

    MostPlayedPlayAllListener(MostPlayedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if(this.fragment.adapter != null) {
            ArrayList tracks = this.fragment.adapter.snapshotItems();
            TrackActions.playAll(this.fragment.getActivity(), tracks);
        }
    }
}
