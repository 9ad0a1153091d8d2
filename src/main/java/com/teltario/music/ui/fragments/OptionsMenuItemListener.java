/*
 * Routes items picked through the fragment's action menu controller into its
 * onOptionsItemSelected. The boolean result is discarded, since onItemSelected returns nothing.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class OptionsMenuItemListener implements MenuItemSelectedListener {

    final MostPlayedFragment fragment;

    OptionsMenuItemListener(MostPlayedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        this.fragment.onOptionsItemSelected(item);
    }
}
