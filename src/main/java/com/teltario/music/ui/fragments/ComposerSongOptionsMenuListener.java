/*
 * Forwards items chosen from the fragment's actionMenuController to
 * ComposerSongFragment.onOptionsItemSelected, so they share its id switch with the regular options
 * menu.
 */
package com.teltario.music.ui.fragments;

import android.view.MenuItem;

import com.teltario.music.menu.MenuItemSelectedListener;

final class ComposerSongOptionsMenuListener implements MenuItemSelectedListener {
	final ComposerSongFragment fragment;

	ComposerSongOptionsMenuListener(ComposerSongFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onItemSelected(MenuItem item) {
		fragment.onOptionsItemSelected(item);
	}
}
