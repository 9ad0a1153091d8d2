/*
 * Plays every favorite track in its current list order when the header's button area is clicked.
 * It reads the adapter through the fragment's package-private trackAdapter field.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class FavoriteHeaderClickListener implements View.OnClickListener {
    final FavoriteFragment fragment;

    FavoriteHeaderClickListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens while the fragment has not yet built its adapter.
        if (fragment.trackAdapter != null) {
            ArrayList<TrackSource> items = fragment.trackAdapter.snapshotItems();
            TrackActions.playAll(fragment.getActivity(), items);
        }
    }
}
