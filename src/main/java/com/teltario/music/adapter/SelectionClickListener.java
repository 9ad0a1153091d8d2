/*
 * On a click, toggles selection of the bound position first, then asks the adapter's listener to
 * show the item menu for that view.
 */
package com.teltario.music.adapter;

import android.view.View;

final class SelectionClickListener implements View.OnClickListener {

    final SelectionAdapter adapter;
    final int position;

    SelectionClickListener(SelectionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.toggleSelection(position);
        adapter.listener.showItemMenu(v, position);
    }
}
