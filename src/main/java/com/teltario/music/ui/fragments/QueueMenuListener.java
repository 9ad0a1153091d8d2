/*
 * Routes QueueFragment popup menu clicks to its onContextItemSelected, which acts on the saved
 * selectedPosition and returns its result.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class QueueMenuListener implements PopupMenu.OnMenuItemClickListener {
    final QueueFragment fragment;
    
    QueueMenuListener(QueueFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
