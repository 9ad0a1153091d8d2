/*
 * Forwards popup menu clicks to PlayListContentFragment.onContextItemSelected and returns its
 * result as whether the click was handled.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ContextMenuItemListener implements PopupMenu.OnMenuItemClickListener{
    final PlayListContentFragment fragment;

    ContextMenuItemListener(PlayListContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
