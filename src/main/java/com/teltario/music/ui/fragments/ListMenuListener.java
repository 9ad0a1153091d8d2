/*
 * Forwards popup menu clicks from MediaListFragment.showItemMenu to onContextItemSelected, which
 * acts on the position saved when the popup opened.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ListMenuListener implements PopupMenu.OnMenuItemClickListener {
    final MediaListFragment fragment;
    
    ListMenuListener(MediaListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
