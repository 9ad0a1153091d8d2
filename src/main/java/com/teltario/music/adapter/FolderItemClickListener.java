/*
 * Passes a tap on a category row's check box to CategoryListAdapter's ViewPositionListener, with
 * the position the row was bound at.
 */
package com.teltario.music.adapter;

import android.view.View;

final class FolderItemClickListener implements View.OnClickListener {
    final int position;
    final CategoryListAdapter adapter;

    FolderItemClickListener(CategoryListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.clickListener.showItemMenu(view, position);
    }
}
