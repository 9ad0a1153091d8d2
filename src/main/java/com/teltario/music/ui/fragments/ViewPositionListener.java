/*
 * Callback for showing an item's menu for a view at a position.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

public abstract interface ViewPositionListener {
  public abstract void showItemMenu(View view, int position);
}
