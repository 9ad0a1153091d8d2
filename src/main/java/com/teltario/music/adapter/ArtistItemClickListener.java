/*
 * Forwards a tap on an artist row's check box to the adapter's ViewPositionListener, passing the
 * tapped view and the position captured at bind time.
 */
package com.teltario.music.adapter;

import android.view.View;

final class ArtistItemClickListener implements View.OnClickListener {
    final int position;
    final ArtistListAdapter adapter;

    ArtistItemClickListener(ArtistListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.clickListener.showItemMenu(view, position);
    }
}
