/*
 * Forwards selections from the menu package's listener interface to the album fragment's
 * onOptionsItemSelected and discards its boolean result.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class AlbumDetailOptionsMenuListener implements MenuItemSelectedListener {
    final AlbumDetailFragment fragment;

    AlbumDetailOptionsMenuListener(AlbumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        fragment.onOptionsItemSelected(item);
    }
}
