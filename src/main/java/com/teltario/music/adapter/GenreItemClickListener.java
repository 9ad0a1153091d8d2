package com.teltario.music.adapter;

import android.view.View;

/**
 * Forwards a TrackCollection row's check box tap, using the position it was bound at.
 */
final class GenreItemClickListener implements View.OnClickListener {
    final int position;
    final GenreListAdapter adapter;

    GenreItemClickListener(GenreListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.clickListener.showItemMenu(view, position);
    }
}
