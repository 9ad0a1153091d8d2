/*
 * Forwards items chosen from the IconMenu built by inflateSelectMenu to the fragment's
 * onOptionsItemSelected.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class MenuActionListener implements MenuItemSelectedListener {

  final BaseFragment fragment;

  MenuActionListener(BaseFragment fragment1) {
    fragment = fragment1;
  }

  @Override
  public final void onItemSelected(MenuItem item) {
    fragment.onOptionsItemSelected(item);
  }

}
