/*
 * Menu callback that passes each selected item, with its activity, to the static
 * BaseActivity.handleMenuItem, which decides what the item does.
 */
package com.teltario.music.ui;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class MenuActionListener implements MenuItemSelectedListener {
    final BaseActivity activity;

    MenuActionListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(MenuItem item) {
        BaseActivity.handleMenuItem(this.activity, item);
    }
}
