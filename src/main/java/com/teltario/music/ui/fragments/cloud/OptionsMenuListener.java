/*
 * Forwards selections from the action menu controller to the fragment's onOptionsItemSelected and
 * discards its boolean result.
 */
package com.teltario.music.ui.fragments.cloud;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class OptionsMenuListener implements MenuItemSelectedListener {
    final CloudContentFragment fragment;

    OptionsMenuListener(CloudContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        fragment.onOptionsItemSelected(item);
    }
}
