/*
 * Click listener for MediaListFragment's play-all header bar: it plays a snapshot of every track
 * in the adapter, and does nothing while the fragment has no adapter.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class MediaListPlayAllListener implements View.OnClickListener {
    final MediaListFragment fragment;
    
    MediaListPlayAllListener(MediaListFragment mediaListFragment) {
        this.fragment = mediaListFragment;
    }
    
    @Override
    public final void onClick(View v) {
        if (fragment.adapter != null) {
            ArrayList<TrackSource> tracks = fragment.adapter.snapshotItems();
            TrackActions.playAll(fragment.getActivity(), tracks);
        }
    }
}
