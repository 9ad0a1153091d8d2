/*
 * Routes clicks in the per-track popup menu to ComposerSongFragment.onContextItemSelected, which
 * acts on the row recorded in selectedPosition.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class TrackMenuClickListener 
	implements PopupMenu.OnMenuItemClickListener {
	final ComposerSongFragment fragment;

	TrackMenuClickListener(ComposerSongFragment f) {
		this.fragment = f;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return fragment.onContextItemSelected(item);
	}
}
