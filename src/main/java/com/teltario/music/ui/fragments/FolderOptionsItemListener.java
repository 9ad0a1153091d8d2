/*
 * Forwards action-menu selections to FolderFragment.onOptionsItemSelected and drops its boolean
 * result, so these selections get the same handling as the options menu.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class FolderOptionsItemListener implements MenuItemSelectedListener {
    final FolderFragment fragment;

    FolderOptionsItemListener(FolderFragment folderfragment) {
        this.fragment = folderfragment;
    }

    @Override
    public final void onItemSelected(MenuItem menuitem) {
        this.fragment.onOptionsItemSelected(menuitem);
    }
}
