/*
 * Set as the action controller's listener in onCreateOptionsMenu; forwards selections to
 * onOptionsItemSelected and discards its handled flag.
 */
package com.teltario.music.callback;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class OptionsMenuCallback implements MenuItemSelectedListener {
    final DLNAFragment fragment;

    OptionsMenuCallback(DLNAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        fragment.onOptionsItemSelected(item);
    }
}
