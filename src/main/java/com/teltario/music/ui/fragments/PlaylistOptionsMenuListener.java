/*
 * Adapts the action menu's item-selected callback to the playlist-content fragment's options
 * handler, using the fragment given at construction.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

/**
 * Forwards action-menu selections to onOptionsItemSelected and drops the returned flag.
 */
final class PlaylistOptionsMenuListener implements MenuItemSelectedListener {
    final PlayListContentFragment fragment;

    PlaylistOptionsMenuListener(PlayListContentFragment playlistcontentfragment) {
        fragment = playlistcontentfragment;
    }

    @Override
    public final void onItemSelected(MenuItem menuitem) {
        // This is the same handler the system options menu calls.
        fragment.onOptionsItemSelected(menuitem);
    }
}
