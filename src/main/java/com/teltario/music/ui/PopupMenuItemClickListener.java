/*
 * Routes a click in the row popup built by QueryLocalActivity.showItemMenu to the activity's
 * onContextItemSelected and returns its result as the handled flag.
 */
package com.teltario.music.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class PopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final QueryLocalActivity activity;

    PopupMenuItemClickListener(QueryLocalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return this.activity.onContextItemSelected(item);
    }
}
