/*
 * Click listener for a row's playButton that opens that row's item menu, but only when the
 * adapter's canClickNow allows a click.
 */
package com.teltario.music.callback;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final int position;
    final DataItemAdapter adapter;

    ItemClickListener(DataItemAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.canClickNow()) {
            adapter.menuListener.showItemMenu(v, position);
        }
    }
}
