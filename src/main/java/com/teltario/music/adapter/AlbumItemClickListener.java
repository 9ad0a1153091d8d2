package com.teltario.music.adapter;

import android.view.View;

/**
 * Forwards a TrackCollection row's check box tap, using the position it was bound at.
 */
final class AlbumItemClickListener implements View.OnClickListener {
    final int position;
    final AlbumListAdapter adapter;

    AlbumItemClickListener(AlbumListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.clickListener.showItemMenu(view, position);
    }
}
