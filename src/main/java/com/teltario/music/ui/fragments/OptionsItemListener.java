/*
 * Forwards action-menu selections to FavoriteFragment.onOptionsItemSelected and ignores the
 * boolean it returns.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class OptionsItemListener implements MenuItemSelectedListener {
    final FavoriteFragment fragment;

    OptionsItemListener(FavoriteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        this.fragment.onOptionsItemSelected(item);
    }
}
