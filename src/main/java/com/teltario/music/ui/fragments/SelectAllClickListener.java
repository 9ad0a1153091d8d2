/*
 * Click handler for the select-all header row, toggling every item through selectAllItems only
 * when the fragment has a listView.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

final class SelectAllClickListener implements android.view.View.OnClickListener {
  final BaseFragment fragment;

  SelectAllClickListener(BaseFragment baseFragment) {
    fragment = baseFragment;
  }

  @Override
  public final void onClick(View view) {
    if (((BaseFragment)fragment).listView != null) {
        fragment.selectAllItems(); // toggle all selection
      }
  }
}
