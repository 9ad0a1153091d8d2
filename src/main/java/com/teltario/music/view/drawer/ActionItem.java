package com.teltario.music.view.drawer;

/**
 * An action row of the drawer, such as "new playlist"; it shows like the add row and is never
 * the selected page.
 */
public class ActionItem extends CloudMenuItem {

	@Override
	public int getType() {
		return CloudMenuItem.TYPE_ADD;
	}
}
