/*
 * Forwards a tap on an album row's check box to the adapter's ViewPositionListener, passing the
 * tapped view and the position captured when the row was bound.
 */
package com.teltario.music.adapter;

import android.view.View;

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
