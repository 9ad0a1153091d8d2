/*
 * Forwards a menu-button tap on a selectable playlist row to the adapter's clickListener with the
 * position captured at bind time; it does not toggle selection itself.
 */
package com.teltario.music.adapter;

import android.view.View;

final class TrackSelectClickListener implements View.OnClickListener {
    final int position;
    final SelectablePlaylistTrackAdapter adapter;

    TrackSelectClickListener(SelectablePlaylistTrackAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.clickListener.showItemMenu(view, position);
    }
}
