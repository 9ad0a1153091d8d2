package com.teltario.music.menu;

import android.util.Log;

import java.util.ArrayList;

/**
 * Ordered items for the popup. An item's index here is its row position in the list view.
 */
public final class IconMenu {
    private final String TAG = "IconMenu";

    // Items in menu.
    private ArrayList<IconMenuItem> items = new ArrayList<IconMenuItem>();
    private MenuItemSelectedListener itemListener;
    private MenuDismissListener dismissListener;

    /**
     * Set menu dismiss listener.
     */
    public final void setDismissListener(final MenuDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Set menu item selected listener.
     */
    public final void setItemListener(final MenuItemSelectedListener listener) {
        itemListener = listener;
    }

    /**
     * Performs the {@link android.view.MenuItem}'s associated click action.
     *
     * @param index The index of the {@link android.view.MenuItem} which the user has clicked.
     */
    public final void performItemClick(final int index) {
        // A click is dropped, with an error log, when no listener is set or the index is at or
        // past the end.
        if (itemListener == null) {
            Log.e(TAG, "Click menu item with null listener");
            return;
        }

        if(index < items.size()){
            final IconMenuItem iconMenuItem = items.get(index);
            itemListener.onItemSelected(iconMenuItem);
        } else {
            Log.e(TAG, "Click menu item out of bound");
        }
    }

    /**
     * Items appear in the order they are added.
     */
    public final void add(int itemId, final int titleRes) {
        final IconMenuItem item = IconMenuItem.create(itemId, titleRes);
        items.add(item);
    }

    /**
     * Returns the live list. The adapter gets the same item objects, and badge refresh changes
     * them in place.
     */
    public final ArrayList<IconMenuItem> getItems() {
        return items;
    }

    /**
     * Notify dismiss event.
     * Signal dismiss listener for this event.
     */
    public final void notifyDismiss() {
        // Does nothing when no listener is set.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public final void removeItem(final int itemIdToRemove) {
        for (int i = 0; i < items.size(); i++) {
            IconMenuItem item = items.get(i);
            if (item.getItemId() == itemIdToRemove) {
                items.remove(item);
                break;
            }
        }
    }

    public final void reset() {
        items.clear();
    }
}
