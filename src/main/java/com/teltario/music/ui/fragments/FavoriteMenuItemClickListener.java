/*
 * Sends popup menu choices from showItemMenu to FavoriteFragment.onContextItemSelected and returns
 * its result, so both menus share one dispatch.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class FavoriteMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final FavoriteFragment fragment;

    FavoriteMenuItemClickListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
