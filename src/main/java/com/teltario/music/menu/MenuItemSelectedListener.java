package com.teltario.music.menu;

import android.view.MenuItem;

/**
 * Listen for menu item selected events in {@link IconMenu}.
 */
public interface MenuItemSelectedListener {

    /**
     * Called when a menu item has been selected by the user.
     *
     * @param item The menu item
     */
    public void onItemSelected(MenuItem item);
}
