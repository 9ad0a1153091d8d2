/*
 * Forwards a play-button tap on a track row to the adapter's listener with the bound position,
 * dropping it when canClickNow rejects it as too soon after the last accepted tap.
 */
package com.teltario.music.adapter;

import android.view.View;

final class DebouncedTrackClickListener implements View.OnClickListener {
    final int position;
    final TrackListAdapter adapter;

    DebouncedTrackClickListener(TrackListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.canClickNow()) {
            adapter.listener.showItemMenu(view, position);
        }
    }
}
