/*
 * Passes each item chosen in the folder list's menu controller to the fragment's
 * onOptionsItemSelected, discarding the handled flag it returns.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class OptionsMenuListener implements MenuItemSelectedListener {
    final FolderListFragment owner;

    OptionsMenuListener(FolderListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        owner.onOptionsItemSelected(item);
    }
}
