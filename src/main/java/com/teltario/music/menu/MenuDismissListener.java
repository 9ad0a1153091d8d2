package com.teltario.music.menu;

/**
 * Listen for menu dismiss events.
 */
public interface MenuDismissListener {
    /**
     * Called by IconMenu.notifyDismiss, only when a listener is set.
     */
    void onDismiss();
}
