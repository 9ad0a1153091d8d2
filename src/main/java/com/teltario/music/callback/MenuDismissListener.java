/*
 * Clears the fragment's popup reference when the popup closes, so later dismiss calls skip a menu
 * already gone.
 */
package com.teltario.music.callback;

import android.widget.PopupMenu;

final class MenuDismissListener implements PopupMenu.OnDismissListener {
    final DLNAFragment fragment;

    MenuDismissListener(DLNAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
        fragment.popupMenu = null;
    }
}
