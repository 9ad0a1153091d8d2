/*
 * Forwards each popup menu item click to the fragment's onContextItemSelected. That method returns
 * true for every id, so the popup always treats the click as handled.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final MostPlayedFragment fragment;

    MenuItemClickListener(MostPlayedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.fragment.onContextItemSelected(item);
    }
}
