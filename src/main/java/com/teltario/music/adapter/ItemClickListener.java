/*
 * Forwards a tap to the listener field of CheckableTrackAdapter, passing the tapped view and the
 * position captured when this listener was created.
 */
package com.teltario.music.adapter;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final int position;
    final CheckableTrackAdapter adapter;

    ItemClickListener(CheckableTrackAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.listener.showItemMenu(view, position);
    }
}
