/*
 * Click handler for the select-all checkbox that calls selectAllItems with no listView check.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

final class ToggleAllClickListener implements View.OnClickListener {
  final BaseFragment fragment;

  ToggleAllClickListener(BaseFragment baseFragment) {
    fragment = baseFragment;
  }

  @Override
  public final void onClick(View view) {
      fragment.selectAllItems(); // toggle all selection
  }
}
