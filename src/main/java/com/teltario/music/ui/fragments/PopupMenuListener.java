/*
 * Passes popup menu clicks on the album detail screen to the fragment's context-menu handler and
 * returns its result as the handled flag.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    final AlbumDetailFragment owner;

    PopupMenuListener(AlbumDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return owner.onContextItemSelected(item);
    }
}
