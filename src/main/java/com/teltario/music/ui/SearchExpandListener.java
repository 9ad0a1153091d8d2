/*
 * Collapsing the search action view closes the whole search activity, while expanding is always
 * allowed.
 */
package com.teltario.music.ui;

import android.view.MenuItem;

final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    final QueryLocalActivity activity;

    SearchExpandListener(QueryLocalActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true lets the collapse go ahead after finish has been requested.
     */
    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        this.activity.finish();
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }
}
