/*
 * Handles the header play-all click for FolderFragment by passing a snapshot of the adapter's
 * current tracks to TrackActions.playAll; it does nothing while no adapter exists.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class PlayAllListener implements View.OnClickListener {
    final FolderFragment fragment;

    PlayAllListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.adapter != null) {
            ArrayList<TrackSource> trackFilter = this.fragment.adapter.snapshotItems();

            TrackActions.playAll(this.fragment.getActivity(), trackFilter);
        }
    }
}
