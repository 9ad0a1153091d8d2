/*
 * Forwards a play-button tap on a playlist track row to the adapter's ViewPositionListener, but
 * only when the adapter's canClickNow accepts it; taps inside the debounce window are dropped.
 */
package com.teltario.music.adapter;

import android.view.View;

final class DebouncedPlaylistClickListener implements View.OnClickListener {
    final int position;
    final PlayListTrackAdapter adapter;

    DebouncedPlaylistClickListener(PlayListTrackAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (adapter.canClickNow()) {
            adapter.clickListener.showItemMenu(view, position);
        }
    }
}
