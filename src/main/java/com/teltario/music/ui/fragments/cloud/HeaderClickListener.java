/*
 * Party-plays every track in the fragment's list when the list header is clicked.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.View;

import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

final class HeaderClickListener implements View.OnClickListener {
    final CloudContentFragment fragment;

    HeaderClickListener(CloudContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // With no adapter the click does nothing; otherwise a snapshot is passed on, so later list
        // changes do not affect what is played.
        if (fragment.adapter != null) {
            ArrayList<TrackSource> items = fragment.adapter.snapshotItems();
            TrackActions.partyPlay(fragment.getActivity(), items);
        }
    }
}
