/*
 * Adapts the menu-selection listener to TrackListFragment by passing every selected item to that
 * fragment's onOptionsItemSelected and dropping its boolean result.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class OptionsMenuForwarder implements MenuItemSelectedListener {
    final TrackListFragment fragment;

    OptionsMenuForwarder(TrackListFragment trackListFragment) {
        fragment = trackListFragment;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        fragment.onOptionsItemSelected(item);
    }
}
