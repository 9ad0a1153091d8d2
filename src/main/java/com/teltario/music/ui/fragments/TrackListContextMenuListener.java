/*
 * Routes clicks in a track row's popup menu to the fragment's onContextItemSelected and returns
 * its result, which is true for every item.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class TrackListContextMenuListener implements PopupMenu.OnMenuItemClickListener {
    final TrackListFragment owner;

    TrackListContextMenuListener(TrackListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return owner.onContextItemSelected(item);
    }

}
