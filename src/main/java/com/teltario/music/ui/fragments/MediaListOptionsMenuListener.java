/*
 * Forwards choices from MediaListFragment's action menu controller to its onOptionsItemSelected;
 * the boolean that method returns is dropped.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class MediaListOptionsMenuListener implements MenuItemSelectedListener {
    final MediaListFragment fragment;
    MediaListOptionsMenuListener(MediaListFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onItemSelected(MenuItem menuItem) {
        fragment.onOptionsItemSelected(menuItem);
    }
}
