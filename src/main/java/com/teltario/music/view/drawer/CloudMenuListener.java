package com.teltario.music.view.drawer;

/**
 * A section header row of the drawer (TYPE_SECTION); the items under it name it as their parent.
 */
public class CloudMenuListener extends CloudMenuItem {

	public static CloudMenuListener createHeader(int id, String title) {
		CloudMenuListener header = new CloudMenuListener();
		header.setId(id);
		header.setTitle(title);
		return header;
	}

	@Override
	public int getType() {
		return CloudMenuItem.TYPE_SECTION;
	}
}
