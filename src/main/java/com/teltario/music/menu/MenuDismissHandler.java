/*
 * Closes the given popup when IconMenu reports a dismiss, and does nothing if the popup is no
 * longer showing.
 */
package com.teltario.music.menu;

import android.widget.PopupWindow;

final class MenuDismissHandler implements MenuDismissListener {
    final PopupWindow popup;

    MenuDismissHandler(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void onDismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }
}
