/*
 * Sends clicks on a row's popup menu to the fragment's onContextItemSelected and returns its
 * result.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ContextMenuListener implements PopupMenu.OnMenuItemClickListener {
    final CloudContentFragment fragment;

    ContextMenuListener(CloudContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return fragment.onContextItemSelected(item);
    }
}
