/*
 * Routes clicks on FolderFragment's item popup menu to its onContextItemSelected and returns that
 * result, which is always true there.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ContextMenuListener implements PopupMenu.OnMenuItemClickListener {
	final FolderFragment fragment;

    ContextMenuListener(FolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem) {
        return this.fragment.onContextItemSelected(menuitem);
    }
}
