/*
 * Forwards a tap on a popup row to IconMenu and then closes the popup. The list position serves as
 * the menu index, which matches because the adapter was filled from the menu's items in order.
 */
package com.teltario.music.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class MenuItemClickHandler implements AdapterView.OnItemClickListener {
    final IconMenu menu;
    final PopupWindow popup;

    MenuItemClickHandler(IconMenu menu, PopupWindow popup) {
        this.menu = menu;
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menu.performItemClick(position);
        popup.dismiss();
    }
}
