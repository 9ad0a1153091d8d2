/*
 * Routes popup clicks from showItemMenu to DLNAFragment.onContextItemSelected and returns its
 * result, which is always true.
 */
package com.teltario.music.callback;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final DLNAFragment fragment;

    MenuItemClickListener(DLNAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
