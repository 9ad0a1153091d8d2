/*
 * Forwards a click on a row's checkbox to the adapter's listener's showItemMenu, with the row
 * position captured when the listener was created.
 */
package com.teltario.music.adapter;

import android.view.View;

final class ComposerItemClickListener implements View.OnClickListener {
    final int position;
    final ComposerListAdapter adapter;

    ComposerItemClickListener(ComposerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.clickListener.showItemMenu(v, position);
    }
}
