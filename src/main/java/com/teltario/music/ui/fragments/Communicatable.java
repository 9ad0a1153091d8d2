/*
 * Declares one callback for reporting a list item's button click and its position.
 */
package com.teltario.music.ui.fragments;

import android.view.View;

public interface Communicatable {
    public void notifyListItemButtonClicked(View button, int position);
}
