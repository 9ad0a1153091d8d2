/*
 * Forwards items chosen from the IconMenu built by addSelectionMenu to the fragment's
 * onOptionsItemSelected, exactly like MenuActionListener.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class MenuActionListenerAlt implements MenuItemSelectedListener {

  final BaseFragment fragment;

  MenuActionListenerAlt(BaseFragment baseFragment) {
    fragment = baseFragment;
  }

  @Override
  public final void onItemSelected(MenuItem item) {
    fragment.onOptionsItemSelected(item);
  }

}
