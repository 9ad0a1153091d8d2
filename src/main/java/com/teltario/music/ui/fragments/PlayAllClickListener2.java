package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

/**
 * Header play-all button. Plays every track in the adapter and does nothing while the adapter is
 * null.
 */
final class PlayAllClickListener2 implements View.OnClickListener {

    final MostPlayedFragment fragment;

    PlayAllClickListener2(MostPlayedFragment fragment) {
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
