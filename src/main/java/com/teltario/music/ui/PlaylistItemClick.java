/*
 * Passes a tapped drawer row's adapter position to the activity's onDrawerItemSelected, then
 * closes the drawer.
 */
package com.teltario.music.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A drawer row: opens its entry and closes the drawer.
 */
final class PlaylistItemClick implements AdapterView.OnItemClickListener {
    final BaseActivity activity;

    PlaylistItemClick(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position picks the entry and the row id is ignored. Selection runs before the drawer
        // closes.
        this.activity.onDrawerItemSelected(position);
        this.activity.closeDrawer();
    }
}
